/*
 * Checks a certificate's revocation status by sending a fixed-format text request over a TCP
 * socket to a configured OPPRA daemon and parsing the '$'-separated reply. Every constructor ends
 * by calling initialize. It reads numbered OPPRA.N.* entries from a Properties object or file into
 * parallel static arrays on OPPRACertStatusManagerParameters and registers each host with
 * SocketManager. Because those arrays are static, each construction replaces the configuration
 * seen by all instances. Both engineIsValid forms pick the first entry whose issuer and optional
 * subject substrings appear in the certificate's DNs, build a version 4 or 5 request, exchange it
 * over one socket and hand the reply to the matching isValidFromResponse parser. engineIsUsable
 * only tests the issuer match.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.asn1.ASN1OID;
import com.lordara.core.INISAFECore;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.SocketManager;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.PolicyInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * <p>Checks the status of a user certificate through the OPPRA service daemon,
 * following the <code>CertStatusManagerSpi</code> contract.</p>
 *
 * <p>The daemon addresses, ports and the accepted issuers are read from the properties
 * file given by <code>OPPRACertStatusManagerParameters</code>
 * (or from the <code>Properties</code> passed to the constructor).</p>
 *
 * @see CertStatusManagerSpi
 * @see OPPRACertStatusManagerParameters
 */
public class OPPRACertStatusManager extends CertStatusManagerSpi {
	/**
	 * Cast of the constructor argument; initialize reads propertiesPath from it and the host
	 * arrays passed to SocketManager.
	 */
	private OPPRACertStatusManagerParameters params;
	/**
	 * Policy code placed in the request body; when null or empty, each request builder derives it
	 * from the certificate's policy extension instead.
	 */
	private String certPolicy = null;
	/**
	 * Configuration source. Unless a constructor was given a non-null Properties, it stays null
	 * until initialize loads it from the file at params.propertiesPath.
	 */
	private Properties pro = null;

	/**
	 * Rejects any parameter type other than OPPRACertStatusManagerParameters before casting, then
	 * loads configuration from the properties file because pro is still null.
	 */
	public OPPRACertStatusManager(CertStatusManagerParameters params) throws InvalidAlgorithmParameterException {
		super(params);

		if (!(params instanceof OPPRACertStatusManagerParameters))
			throw new InvalidAlgorithmParameterException("Parameters must be OPPRACertStatusManagerParameters.");

		this.params = (OPPRACertStatusManagerParameters)params;

		initialize();
	}

	public OPPRACertStatusManager(CertStatusManagerParameters params, Properties pro) throws InvalidAlgorithmParameterException {
		super(params);

		if (!(params instanceof OPPRACertStatusManagerParameters))
			throw new InvalidAlgorithmParameterException("Parameters must be OPPRACertStatusManagerParameters.");

		this.params = (OPPRACertStatusManagerParameters)params;
		// A null Properties leaves pro null, so initialize falls back to reading the file.
		if(pro != null)
			this.pro = pro;
		initialize();
	}

	/**
	 * A null or empty policy has the same effect as omitting it: the request builders derive the
	 * code for each certificate.
	 */
	public OPPRACertStatusManager(CertStatusManagerParameters params, String policy) throws InvalidAlgorithmParameterException {
		super(params);

		if (!(params instanceof OPPRACertStatusManagerParameters))
			throw new InvalidAlgorithmParameterException("Parameters must be OPPRACertStatusManagerParameters.");

		this.params = (OPPRACertStatusManagerParameters)params;
		this.certPolicy=policy;
		initialize();
	}

	/**
	 * Combines an explicit policy code with a caller-supplied Properties; either may be null and
	 * then falls back as in the other constructors.
	 */
	public OPPRACertStatusManager(CertStatusManagerParameters params, String policy, Properties pro) throws InvalidAlgorithmParameterException {
		super(params);

		if (!(params instanceof OPPRACertStatusManagerParameters))
			throw new InvalidAlgorithmParameterException("Parameters must be OPPRACertStatusManagerParameters.");

		this.params = (OPPRACertStatusManagerParameters)params;
		this.certPolicy=policy;
		if(pro != null)
			this.pro = pro;
		initialize();
	}

	/**
	 * Must run after params and pro are set, which is why every constructor calls it last.
	 */
	private void initialize()	{
		if(pro==null) {
			pro = new Properties();
			FileInputStream fis=null;
			try {
				// Load failures are only printed. pro stays empty, so no entries are kept and
				// RACode takes its default.
				fis = new FileInputStream(params.propertiesPath);
				pro.load(fis);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try { if (fis != null) fis.close(); } catch (Exception e) {}
			}			
		}
		
		
		Vector versions = new Vector() ;
		Vector ips= new Vector();
		Vector ports= new Vector();
		Vector issuers= new Vector();
		Vector subjects= new Vector();
		Vector advanceds= new Vector();
		
		// RACode is only placed in the version 4 request body; it is trimmed, and "0000" applies
		// when it is unset.
		OPPRACertStatusManagerParameters.raCode = pro.getProperty("OPPRA.RACode","0000").trim();
		// Scans slots 1 to 100 without stopping at gaps, so OPPRA.1 and OPPRA.3 can be defined
		// without OPPRA.2; kept entries are packed in slot order.
		for(int i=1;i<=100;i++) {
			String _version = pro.getProperty("OPPRA."+i+".Version","");
			String _ip = pro.getProperty("OPPRA."+i+".IP","");
			String _port = pro.getProperty("OPPRA."+i+".Port","");
			String _issuer = pro.getProperty("OPPRA."+i+".Issuer","");
			// Subject defaults to empty, which the validators treat as matching any subject DN;
			// Advanced defaults to "false".
			String _subject = pro.getProperty("OPPRA."+i+".Subject","");
			String _advanced = pro.getProperty("OPPRA."+i+".Advanced","false");

			// Subject is not required here, and Advanced only fails this test when it is
			// explicitly set to an empty value.
			if( _version.equals("") || _ip.equals("") || _port.equals("") || _issuer.equals("") || _advanced.equals("")	 )
				continue;
			
			int version=0,port=0;
            // A non-numeric Version or Port logs the slot at level 2 and skips only that entry
            // rather than aborting the whole load.
            try {
	    		version = Integer.parseInt(_version);
	    	} catch ( Exception e ) {
	    		e.printStackTrace();
	    		INISAFECore.CoreLogger(2, "OPPRA \ubc84\uc804 \ud615\uc2dd\uc774 \uc798\ubabb\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \uc785\ub825\uc815\ubcf4(OPPRA."+i+".Version) : "+_version);
	    		continue;
	    	}
	    	try {
	    		port = Integer.parseInt(_port);
	    	} catch ( Exception e ) {
	    		e.printStackTrace();
	    		INISAFECore.CoreLogger(2, "OPPRA \ud3ec\ud2b8 \ud615\uc2dd\uc774 \uc798\ubabb\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \uc785\ub825\uc815\ubcf4(OPPRA."+i+".Port) : "+_port);
	    		continue;
	    	}
	    	// The six vectors are appended together, so index k refers to the same entry in all of
	    	// them.
	    	versions.add(new Integer(version));
	    	ips.addElement(_ip);
			ports.addElement(new Integer(port));
			issuers.addElement(_issuer);
			subjects.addElement(_subject);
			advanceds.addElement(_advanced);
		}

		// Clears host registrations under the "OPPRA Client" label before the current entries are
		// re-added below.
		SocketManager.removeHost("OPPRA Client");
		// Replaces the static arrays, all of the same length. For example, if slots 1 and 3 are
		// the only complete entries, the length is 2 and those slots sit at indices 0 and 1.
		OPPRACertStatusManagerParameters.versions = new int[ips.size()];
		OPPRACertStatusManagerParameters.ipAddrs = new String[ips.size()];
		OPPRACertStatusManagerParameters.ports = new int[ips.size()];
		OPPRACertStatusManagerParameters.issuers = new String[issuers.size()];
		OPPRACertStatusManagerParameters.subjects = new String[subjects.size()];
		OPPRACertStatusManagerParameters.advanced = new String[advanceds.size()];

		for(int i=0;i<OPPRACertStatusManagerParameters.ipAddrs.length;i++) {
			OPPRACertStatusManagerParameters.versions[i] = ((Integer) versions.elementAt(i)).intValue();
			OPPRACertStatusManagerParameters.ipAddrs[i]  = (String) ips.elementAt(i);
			OPPRACertStatusManagerParameters.ports[i] 	  = ((Integer) ports.elementAt(i)).intValue();
			OPPRACertStatusManagerParameters.issuers[i]  = (String) issuers.elementAt(i);
			OPPRACertStatusManagerParameters.subjects[i]  = (String) subjects.elementAt(i);
			OPPRACertStatusManagerParameters.advanced[i]  = (String) advanceds.elementAt(i);
			// params.ipAddrs and params.ports name the same static arrays filled just above, so
			// each kept entry's address and port is registered.
			SocketManager.addHost(params.ipAddrs[i], params.ports[i], "OPPRA Client");
		}

	}

	/**
	 * <p>Returns whether the set certificate was issued by one of the issuers
	 * registered for OPPRA.</p>
	 *
	 * @return whether the OPPRA service can be used for the set certificate
	 */
	protected boolean engineIsUsable(){
		if (this.cert == null) {
			this.errorMessage = "\uac80\uc99d\ud560 \uc0ac\uc6a9\uc790 \uc778\uc99d\uc11c\uac00 \uc124\uc815\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.";
			return false;
		}

		// An empty issuer list, for example after a missing or unreadable properties file, makes
		// the service unusable.
		if ((OPPRACertStatusManagerParameters.issuers == null)
				|| (OPPRACertStatusManagerParameters.issuers.length == 0)) {
			this.errorMessage = "OPPRA \ub97c \uc81c\uacf5\ud560 \uc218 \uc788\ub294 \ub4f1\ub85d\ub41c CA(Issuer) \uc815\ubcf4\uac00 \uc124\uc815\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.";
			return false;
		}

		// Matching is a case-sensitive substring test on the issuer DN's string form. Only issuers
		// are checked here, so an entry's subject filter can still make engineIsValid find no
		// match.
		String issuerDN = this.cert.getIssuerDN().toString();

		for (int i=0; i<OPPRACertStatusManagerParameters.issuers.length; i++) {
			if (issuerDN.indexOf(OPPRACertStatusManagerParameters.issuers[i])>=0) {
				return true;
			}
		}

		this.errorMessage = "\ud604\uc7ac \uc778\uc99d\uc11c\ub294 OPPRA \uc5d0 \ub4f1\ub85d\ub41c CA(Issuer)\uc5d0\uc11c \ubc1c\uae09\ud55c \uc778\uc99d\uc11c\uac00 \uc544\ub2d9\ub2c8\ub2e4.";
		return false;
	}

	/**
	 * <p>Sends a status request for the set certificate to the matching OPPRA
	 * service daemon and returns the parsed result.</p>
	 *
	 * @return whether the certificate is valid according to OPPRA
	 * @exception UndeterminedCertStatusException if no registered issuer matches,
	 * the version is not supported, or the communication with the daemon fails
	 */
	protected boolean engineIsValid() throws UndeterminedCertStatusException{

		// Reset before each check so a suspension flag from an earlier call does not carry over;
		// only a status 40 reply sets it to true.
		inefficacy=false;

		String issuerDN = this.cert.getIssuerDN().toString();
		String subjectDN = this.cert.getSubjectDN().toString();

		// Entries are tried in configuration order, and the first whose issuer and subject filters
		// both match is used. Later entries are never contacted, even if this one fails to
		// connect.
		for (int i=0; i<OPPRACertStatusManagerParameters.issuers.length; i++) {
			if (issuerDN.indexOf(OPPRACertStatusManagerParameters.issuers[i])<0)
				continue;

			// An empty subject filter accepts every subject DN.
			if (!OPPRACertStatusManagerParameters.subjects[i].equals("")) {
				if (subjectDN.indexOf(OPPRACertStatusManagerParameters.subjects[i])<0)
					continue;
			}

			int version = OPPRACertStatusManagerParameters.versions[i];
			String ip = OPPRACertStatusManagerParameters.ipAddrs[i];
			int port = OPPRACertStatusManagerParameters.ports[i];
			String adv = OPPRACertStatusManagerParameters.advanced[i];

			String req = null;

			// Only versions 4 and 5 are handled. Any other version on the first matching entry
			// throws immediately instead of falling through to later entries. For version 5,
			// Advanced "true", compared case-insensitively, selects the extended body.
			if( version==5 ) {
				//the request format depends on the OPPRA version
				if(adv.equalsIgnoreCase("true")){
					req = makeLoginMessage_v50(this.cert, true);
				}else{
					req = makeLoginMessage_v50(this.cert, false);
				}
			} else if( version ==4 ){
				req = makeLoginMessage_v40(this.cert);
			} else {
				throw new UndeterminedCertStatusException("\ubc84\uc804 " + version + " \uc740(\ub294) \ud604\uc7ac OPPRA \uc5d0\uc11c \uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 \ubc84\uc804\uc785\ub2c8\ub2e4.");
			}

			if (req == null) {
				throw new UndeterminedCertStatusException("OPPRA \uc778\uc99d\uc11c \uc0c1\ud0dc \uc870\ud68c \uc694\uccad \uc804\ubb38 \uc0dd\uc131\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.");
			}
			INISAFECore.CoreLogger(4, "2. OPPRA \uc870\ud68c \uc694\uccad \uc804\ubb38 \uc0dd\uc131\uc5d0 \uc131\uacf5\ud588\uc2b5\ub2c8\ub2e4.");
			INISAFECore.CoreLogger(4, ">> \uc694\uccad \uc804\ubb38 : " + req);

			Socket s = null;
			InputStream si = null;
			OutputStream so = null;

			//open the socket to the OPPRA service daemon
			INISAFECore.CoreLogger(4, "3. OPPRA \uc11c\ube44\uc2a4 \ub370\ubaac\uc5d0 \uc811\uc18d\ud558\uae30 \uc704\ud55c \uc18c\ucf13\uc744 \uc0dd\uc131\ud569\ub2c8\ub2e4.");
			try {
				s = SocketManager.getSocket(ip, port);
				// Each read blocks at most 15 seconds (15*1000 ms); a timeout surfaces as an
				// exception in the read loop and becomes UndeterminedCertStatusException.
				s.setSoTimeout(15*1000);
				// Linger with a zero timeout makes close reset the connection instead of waiting
				// for unsent data.
				s.setSoLinger(true, 0);
				si = s.getInputStream();
				so = s.getOutputStream();
			}
			catch (Exception e) {	
				// Any socket or stream obtained before the failure is closed before the connection
				// error is reported.
				try { if (s != null)  s.close(); } catch (Exception ee) {}
				try { if (si != null) si.close(); } catch (Exception ee) {}
				try { if (so != null) so.close(); } catch (Exception ee) {}
				
				throw new UndeterminedCertStatusException("OPPRA \uc11c\ubc84 \uc5f0\uacb0\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. IP=[" + ip+"], PORT=[" + port + "]");
			}

			//send the request message
			INISAFECore.CoreLogger(4, "4. OPPRA \uc870\ud68c \uc694\uccad \uc804\ubb38\uc744 \uc804\uc1a1\ud569\ub2c8\ub2e4.");
			try {
				// The request string is encoded with the platform default charset.
				so.write(req.getBytes());
			} catch (Exception e) {
				try { if (s != null)  s.close(); } catch (Exception ee) {}
				try { if (si != null) si.close(); } catch (Exception ee) {}
				try { if (so != null) so.close(); } catch (Exception ee) {}
				
				throw new UndeterminedCertStatusException("OPPRA \uc11c\ubc84\ub85c \uc778\uc99d\uc11c \uc0c1\ud0dc \uc870\ud68c \uc694\uccad \uc804\ubb38 \uc1a1\uc2e0\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \uc694\uccad \uc804\ubb38 : "+ req);
			}

			//read the response until the daemon closes the stream
			INISAFECore.CoreLogger(4, "5. OPPRA \uc870\ud68c \uc751\ub2f5 \uc804\ubb38\uc744 \uc218\uc2e0\ud569\ub2c8\ub2e4.");
			// Reads in 512-byte chunks until read returns -1, meaning the daemon closed its side.
			// If the daemon keeps the connection open, the read timeout ends the loop instead.
			ByteArrayOutputStream res = new ByteArrayOutputStream();
			try{
				int size = 0;
				byte[] buf = new byte[512];

				do {
					size = si.read(buf);

					if (size > 0) {
						res.write(buf, 0, size);
					}
				} while (size > 0);

			} catch (Exception e) {
				// Whatever arrived before the failure is included in the exception message.
				byte[] buf = res.toByteArray();
				if (buf == null) buf = new byte[0];

				throw new UndeterminedCertStatusException("OPPRA \uc11c\ubc84\ub85c \ubd80\ud130 \uc778\uc99d\uc11c \uc0c1\ud0dc \uc870\ud68c \uc751\ub2f5 \uc804\ubb38 \uc218\uc2e0 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4. \uc751\ub2f5 \uc804\ubb38 : " + new String(buf));
			} finally {
				// The socket and both streams are closed whether the read succeeds or fails.
				try { if (s != null)  s.close(); } catch (Exception ee) {}
				try { if (si != null) si.close(); } catch (Exception ee) {}
				try { if (so != null) so.close(); } catch (Exception ee) {}
			}

			INISAFECore.CoreLogger(4, ">> \uc751\ub2f5 \uc804\ubb38 : " + res);
			INISAFECore.CoreLogger(4, "6. OPPRA \uc18c\ucf13 \ud1b5\uc2e0\uc744 \uc885\ub8cc\ud569\ub2c8\ub2e4.");
			try {
				s.close();
				si.close();
				so.close();
			} catch (Exception e) {
				;
			}
			
			//parse the response and return the result
			INISAFECore.CoreLogger(4, "7. OPPRA \uc751\ub2f5 \uc804\ubb38\uc744 \ud30c\uc2f1 \ud6c4 \uacb0\uacfc\ub97c \ub9ac\ud134\ud569\ub2c8\ub2e4.");

			// A false result leaves the reason in errorMessage and sets inefficacy true only for a
			// suspended certificate; communication problems have already been thrown above.
			if( version==5 ) {
				if(isValidFromResponse_v50(res.toByteArray()))
					return true;
				else
					return false;
			} else if( version ==4 ){
				if(isValidFromResponse_v40(res.toByteArray()))
					return true;
				else
					return false;
			} else {
				throw new UndeterminedCertStatusException("\ubc84\uc804 " + version + " \uc740(\ub294) \ud604\uc7ac OPPRA \uc5d0\uc11c \uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 \ubc84\uc804\uc785\ub2c8\ub2e4.");
			}
		}

		// Reached when no entry's issuer and subject filters match. Unlike
		// engineIsValid(X509Certificate), this form throws instead of returning false.
		this.errorMessage = "\ud604\uc7ac \uc778\uc99d\uc11c\ub294 OPPRA \uc5d0 \ub4f1\ub85d\ub41c CA(Issuer)\uc5d0\uc11c \ubc1c\uae09\ud55c \uc778\uc99d\uc11c\uac00 \uc544\ub2d9\ub2c8\ub2e4.";
		throw new UndeterminedCertStatusException(this.errorMessage);
	}

	/**
	 * Builds the same version 5 request as the two-argument form with adv false, but does not log
	 * the message.
	 */
	private String makeLoginMessage_v50(X509Certificate cert) {
		String certPolicy = this.certPolicy;

		//builds the v5 request message sent to the OPPRA service daemon
		String caID;
		String issuer = cert.getIssuerDN().toString();
		if (issuer.indexOf("yessign") >= 0) {
			caID = "01";
		} else if (issuer.indexOf("TradeSign") >= 0) {
			caID = "02";
		} else if (issuer.indexOf("CrossCert") >= 0) {
			caID = "03";
		} else if (issuer.indexOf("SignKorea") >= 0) {
			caID = "04";
		} else if (issuer.indexOf("signGATE") >= 0) {
			caID = "05";
		} else if (issuer.indexOf("NCASign") >= 0) {
			caID = "06";
		} else {
			caID = "99";
		}

		String serial = cert.getSerialNumber().toString(10).toUpperCase();

		int serialLen = serial.length();
		for (int i=0; i<12-serialLen; i++) {
			serial = "0" + serial;
		}

		String time = new Timestamp(System.currentTimeMillis()).toString() + "000";

		// Same policy fallback and OID-to-code mapping as the two-argument form.
		if(certPolicy==null || certPolicy.equals("")){
			INISAFECore.CoreLogger(4, " OID.ini \ud544\ub4dc\uac00 \ucd94\uac00\ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \ub514\ud3f4\ud2b8 \uac12\uc73c\ub85c CertPolicy \uac12\uc744 \uc14b\ud305\ud569\ub2c8\ub2e4.");
			String userOID = null;

			byte[] certPolicies = cert.getExtensionValue("2.5.29.32");
			if(certPolicies==null || certPolicies.length==0)
				userOID = null;

			else{
				try{
					CertificatePolicies certpo = new CertificatePolicies(certPolicies);

					Enumeration enumeration = certpo.elements();
					while (enumeration.hasMoreElements()) {
						PolicyInfo poin = (PolicyInfo) enumeration.nextElement();
						ASN1OID oid = poin.getPolicyID();
						userOID = oid.getName().trim();

					}
				}
				catch(Exception e){
					userOID = null;
				}
			}

			//map the certificate policy OID to the OPPRA policy code
			if(userOID!=null){
				if (userOID.equals("1.2.410.200005.1.1.5")||userOID.equals("1.2.410.200004.5.1.1.7")||
						userOID.equals("1.2.410.200004.5.4.1.2")) {
					certPolicy = "05";
				} else if (userOID.equals("1.2.410.200005.1.1.2")) {
					certPolicy = "02";
				} else if (userOID.equals("1.2.410.200005.1.1.1")||userOID.equals("1.2.410.200004.5.1.1.5")||
						userOID.equals("1.2.410.200004.5.4.1.1")) {
					certPolicy = "01";
				} else if (userOID.equals("1.2.410.200005.1.1.6.8")) {
					certPolicy = "68";
				}else{
					certPolicy = "04";
				}
			}else{
				certPolicy = "04";
			}
		}

		// header
		StringBuffer header = new StringBuffer();
		header.append("50");
		header.append(time.substring(0, 4));		//YYYY
		header.append(time.substring(5, 7));		//MM
		header.append(time.substring(8, 10));		//DD
		header.append(time.substring(11, 13));	//HH
		header.append(time.substring(14, 16));	//MI
		header.append(time.substring(17, 19));	//SS
		header.append("0001");

		// body
		StringBuffer body = new StringBuffer();
		body.append("SHTTPServer$");
		body.append("01$");
		body.append(caID); body.append('$');	//CA-ID
		body.append(certPolicy); body.append('$');	//Policy
		body.append("1"); body.append('$'); //Version
		body.append(serial);									//SerialNumber
		body.append("$000$001$");

		String bodyStr = body.toString();
		String bodyLen = Integer.toString(bodyStr.length());
		int bsize = bodyLen.length();
		for (int i=0; i<4-bsize; i++) {
			bodyLen = "0" + bodyLen;
		}
		header.append(bodyLen);

		return header.toString() + bodyStr;
	}

	/**
	 * Builds the version 5 request: a 24-character header followed by a '$'-separated body holding
	 * the CA code, policy code and padded serial; adv true appends six extra trailing fields.
	 * Example without adv and a 12-digit serial: 12+3+3+3+2+12+9 = 44 body characters, so the
	 * header ends in "0044". With adv the tail is 11 characters longer, giving "0055".
	 */
	private String makeLoginMessage_v50(X509Certificate cert, boolean adv) {
		String certPolicy = this.certPolicy;

		//builds the v5 request message sent to the OPPRA service daemon
		String caID;
		// The CA code comes from the first of six issuer-name substrings found in the issuer DN,
		// tested in this order and case-sensitively; an issuer matching none gets "99".
		String issuer = cert.getIssuerDN().toString();
		if (issuer.indexOf("yessign") >= 0) {
			caID = "01";
		} else if (issuer.indexOf("TradeSign") >= 0) {
			caID = "02";
		} else if (issuer.indexOf("CrossCert") >= 0) {
			caID = "03";
		} else if (issuer.indexOf("SignKorea") >= 0) {
			caID = "04";
		} else if (issuer.indexOf("signGATE") >= 0) {
			caID = "05";
		} else if (issuer.indexOf("NCASign") >= 0) {
			caID = "06";
		} else {
			caID = "99";
		}

		// The serial is written in decimal and left-padded with zeros to 12 digits, so 12345
		// becomes 000000012345. A longer serial is not padded and lengthens the body.
		String serial = cert.getSerialNumber().toString(10).toUpperCase();

		int serialLen = serial.length();
		for (int i=0; i<12-serialLen; i++) {
			serial = "0" + serial;
		}

		// Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.f form in the local time zone. Every
		// substring taken below lies within its first 19 characters, so the appended "000" never
		// affects them.
		String time = new Timestamp(System.currentTimeMillis()).toString() + "000";

		// A policy code given to the constructor takes precedence; otherwise the code is derived
		// from this certificate on every request.
		if(certPolicy==null || certPolicy.equals("")){
			INISAFECore.CoreLogger(4, " OID.ini \ud544\ub4dc\uac00 \ucd94\uac00\ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \ub514\ud3f4\ud2b8 \uac12\uc73c\ub85c CertPolicy \uac12\uc744 \uc14b\ud305\ud569\ub2c8\ub2e4.");
			String userOID = null;

			byte[] certPolicies = cert.getExtensionValue("2.5.29.32");
			if(certPolicies==null || certPolicies.length==0)
				userOID = null;

			else{
				try{
					CertificatePolicies certpo = new CertificatePolicies(certPolicies);

					Enumeration enumeration = certpo.elements();
					// Each iteration overwrites userOID, so when the certificate lists several
					// policies only the last one decides the code.
					while (enumeration.hasMoreElements()) {
						PolicyInfo poin = (PolicyInfo) enumeration.nextElement();
						ASN1OID oid = poin.getPolicyID();
						userOID = oid.getName().trim();

					}
				}
				catch(Exception e){
					userOID = null;
				}
			}

			//map the certificate policy OID to the OPPRA policy code
			if(userOID!=null){
				// Three specific OIDs map to "05", one to "02", three to "01" and one to "68"; any
				// other OID also yields "04".
				if (userOID.equals("1.2.410.200005.1.1.5")||userOID.equals("1.2.410.200004.5.1.1.7")||
						userOID.equals("1.2.410.200004.5.4.1.2")) {
					certPolicy = "05";
				} else if (userOID.equals("1.2.410.200005.1.1.2")) {
					certPolicy = "02";
				} else if (userOID.equals("1.2.410.200005.1.1.1")||userOID.equals("1.2.410.200004.5.1.1.5")||
						userOID.equals("1.2.410.200004.5.4.1.1")) {
					certPolicy = "01";
				} else if (userOID.equals("1.2.410.200005.1.1.6.8")) {
					certPolicy = "68";
				}else{
					certPolicy = "04";
				}
			}else{
				certPolicy = "04";
			}
		}

		// header
		StringBuffer header = new StringBuffer();
		// Header layout: 2 characters for "50", then 14 for YYYYMMDDHHMISS taken from fixed
		// timestamp offsets, then 4 for "0001", then the 4-digit body length, 24 characters in
		// all.
		header.append("50");
		header.append(time.substring(0, 4));		//YYYY
		header.append(time.substring(5, 7));		//MM
		header.append(time.substring(8, 10));		//DD
		header.append(time.substring(11, 13));	//HH
		header.append(time.substring(14, 16));	//MI
		header.append(time.substring(17, 19));	//SS
		header.append("0001");

		// body
		StringBuffer body = new StringBuffer();
		body.append("SHTTPServer$");
		body.append("01$");
		body.append(caID); body.append('$');	//CA-ID
		body.append(certPolicy); body.append('$');	//Policy
		body.append("1"); body.append('$'); //Version
		body.append(serial);	//SerialNumber
		if(adv){
			body.append("$000$001$00001$$$$$$");
		}else{
			body.append("$000$001$");
		}

		String bodyStr = body.toString();
		// The body length counts characters and is left-padded to 4 digits, so 44 becomes "0044".
		// It equals the byte count sent only when every body character encodes to a single byte.
		String bodyLen = Integer.toString(bodyStr.length());
		int bsize = bodyLen.length();
		for (int i=0; i<4-bsize; i++) {
			bodyLen = "0" + bodyLen;
		}
		header.append(bodyLen);

		INISAFECore.CoreLogger(4, "OPPRA v5 \uc694\uccad \uc804\ubb38=[ " + header.toString() + bodyStr+" ]");
		return header.toString() + bodyStr;
	}

	/**
	 * Parses the response of the OPPRA service daemon and returns the validation result.
	 * Status code 10 means valid, 30 revoked, 40 suspended.
	 */
	public boolean isValidFromResponse_v50(byte[] msg) {

		// Null input fails with a message instead of throwing.
		if (msg == null) {
			this.errorMessage = "OPPRA \uc5d0\uc11c \uc628 \uc751\ub2f5 \uba54\uc2dc\uc9c0 \uae38\uc774\uac00 0 \uc785\ub2c8\ub2e4.";
			return false;
		}
		INISAFECore.CoreLogger(4, "OPPRA v5 \uc751\ub2f5 \uc804\ubb38=[ " + new String(msg) + " ]");
		
		//a response shorter than the header is treated as malformed
		if (msg.length < 27) {
			this.errorMessage = "OPPRA \uc5d0\uc11c \uc628 \uc751\ub2f5 \uba54\uc2dc\uc9c0\uac00 \uc815\uc0c1\uc801\uc774\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \uc751\ub2f5 \uc804\ubb38 : " + new String(msg);
			INISAFECore.CoreLogger(2, "OPPRA v5 \uc751\ub2f5  \uc804\ubb38=[ " + new String(msg) +" ]");
			return false;
		}

		//result code of the request, taken from the header
		String code = new String(msg, 24, 3);

		// The 3-byte result code sits at offsets 24 to 26, right after 24 bytes that match the
		// request header's size. Only "000" leads to reading the body.
		if (code.equals("000")) {

			// The body is decoded from offset 28, so byte 27 between the code and the body is
			// skipped.
			String body = new String(msg, 28, msg.length-28);

			//body fields are separated by '$'
			String[] elements = split(body, '$');

			if (elements == null) {
				this.errorMessage = "OPPRA \uc5d0\uc11c \uc628 \uc751\ub2f5 \uba54\uc2dc\uc9c0\uac00 \uc815\uc0c1\uc801\uc774\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \uc751\ub2f5 \uc804\ubb38 : " + new String(msg);
				INISAFECore.CoreLogger(4, "OPPRA v5 \uc5d0\uc11c \uc628 \uc751\ub2f5 \uba54\uc2dc\uc9c0\uac00 \uc815\uc0c1\uc801\uc774\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4");
				return false;
			}

			// The status is the eleventh '$'-separated field (index 10); a body with fewer fields
			// is reported as malformed.
			if (elements.length > 10) {
				//certificate status field
				String status = elements[10];

				// Only "10" counts as success and clears errorMessage. "30" and "40" both return
				// false and differ only in inefficacy, which is true just for "40".
				if (status.equals("10")) {
					this.errorMessage = null;
					return true;
				} else if (status.equals("30")) {
					inefficacy=false;
					this.errorMessage = "\uc81c\ucd9c\ud55c \uc778\uc99d\uc11c\uac00 \ud3d0\uae30\ub418\uc5c8\uc2b5\ub2c8\ub2e4. ";
					return false;
				} else if (status.equals("40")) {
					inefficacy=true;
					this.errorMessage = "\uc81c\ucd9c\ud55c \uc778\uc99d\uc11c\uac00 \ud6a8\ub825\uc815\uc9c0 \ub418\uc5c8\uc2b5\ub2c8\ub2e4. ";
					return false;
				} else {
					this.errorMessage = "\uc54c\uc218 \uc5c6\ub294 \uc778\uc99d\uc11c \uc0c1\ud0dc \ucf54\ub4dc(" + status + ") \uc785\ub2c8\ub2e4. \uc751\ub2f5 \uc804\ubb38 : " + new String(msg);
					return false;
				}

			} else {
				this.errorMessage = "OPPRA \uc5d0\uc11c \uc628 \uc751\ub2f5 \uba54\uc2dc\uc9c0\uac00 \uc815\uc0c1\uc801\uc774\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \uc751\ub2f5 \uc804\ubb38 : " + new String(msg);
				return false;
			}
		}
		else {
			// Any result code other than "000" is a failure, and the whole reply goes into
			// errorMessage.
			this.errorMessage = "OPPRA \ub97c \ud1b5\ud574 \uc778\uc99d\uc11c \uac80\uc99d\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \uc751\ub2f5 \uc804\ubb38 : " + new String(msg);
			return false;
		}
	}    

	/**
	 * Shares the header layout, serial padding and policy derivation of the version 5 builders.
	 * Its body starts with the configured RACode and the target "SFilterSVR" instead of the
	 * version 5 prefix and carries no CA-code field. With the default RACode "0000" and a 12-digit
	 * serial, the body is 5+11+3+2+12+9 = 42 characters, so the header ends in "0042".
	 */
	private String makeLoginMessage_v40(X509Certificate cert){
		String certPolicy = this.certPolicy;
		String caID;
		String issuer = cert.getIssuerDN().toString();
		if (issuer.indexOf("yessign") >= 0) {
			caID = "01";
		} else if (issuer.indexOf("TradeSign") >= 0) {
			caID = "02";
		} else if (issuer.indexOf("CrossCert") >= 0) {
			caID = "03";
		} else if (issuer.indexOf("SignKorea") >= 0) {
			caID = "04";
		} else if (issuer.indexOf("signGATE") >= 0) {
			caID = "05";
		} else if (issuer.indexOf("NCASign") >= 0) {
			caID = "06";
		} else {
			caID = "99";
		}

		String serial = cert.getSerialNumber().toString(10).toUpperCase();

		int serialLen = serial.length();
		for (int i=0; i<12-serialLen; i++) {
			serial = "0" + serial;
		}

		String time = new Timestamp(System.currentTimeMillis()).toString() + "000";

		if(certPolicy==null || certPolicy.equals("")){
			INISAFECore.CoreLogger(4, " OID.ini \ud544\ub4dc\uac00 \ucd94\uac00\ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \ub514\ud3f4\ud2b8 \uac12\uc73c\ub85c CertPolicy \uac12\uc744 \uc14b\ud305\ud569\ub2c8\ub2e4.");
			String userOID = null;

			byte[] certPolicies = cert.getExtensionValue("2.5.29.32");
			if(certPolicies==null || certPolicies.length==0)
				userOID = null;

			else{
				try{
					CertificatePolicies certpo = new CertificatePolicies(certPolicies);

					Enumeration enumeration = certpo.elements();
					while (enumeration.hasMoreElements()) {
						PolicyInfo poin = (PolicyInfo) enumeration.nextElement();
						ASN1OID oid = poin.getPolicyID();
						userOID = oid.getName().trim();

					}
				}
				catch(Exception e){
					userOID = null;
				}
			}

			//map the certificate policy OID to the OPPRA policy code
			if(userOID!=null){
				if (userOID.equals("1.2.410.200005.1.1.5")||userOID.equals("1.2.410.200004.5.1.1.7")||
						userOID.equals("1.2.410.200004.5.4.1.2")) {
					certPolicy = "05";
				} else if (userOID.equals("1.2.410.200005.1.1.2")) {
					certPolicy = "02";
				} else if (userOID.equals("1.2.410.200005.1.1.1")||userOID.equals("1.2.410.200004.5.1.1.5")||
						userOID.equals("1.2.410.200004.5.4.1.1")) {
					certPolicy = "01";
				} else if (userOID.equals("1.2.410.200005.1.1.6.8")) {
					certPolicy = "68";
				}else{
					certPolicy = "04";
				}
			}else{
				certPolicy = "04";
			}
		}

		// header
		StringBuffer header = new StringBuffer();
		header.append("50");
		header.append(time.substring(0, 4));		//YYYY
		header.append(time.substring(5, 7));		//MM
		header.append(time.substring(8, 10));		//DD
		header.append(time.substring(11, 13));	//HH
		header.append(time.substring(14, 16));	//MI
		header.append(time.substring(17, 19));	//SS
		header.append("0001");

		// body
		StringBuffer body = new StringBuffer();
		// RACode is the trimmed OPPRA.RACode value, read into a static field, so this body
		// reflects the most recent initialize of any instance.
		body.append(OPPRACertStatusManagerParameters.raCode); body.append('$'); //RACode
		body.append("SFilterSVR"); body.append('$'); //target
		body.append(certPolicy); body.append('$');	//Policy
		body.append("1"); body.append('$'); //Version
		body.append(serial);									//SerialNumber
		body.append("$000$001$");

		String bodyStr = body.toString();
		String bodyLen = Integer.toString(bodyStr.length());
		int bsize = bodyLen.length();
		for (int i=0; i<4-bsize; i++) {
			bodyLen = "0" + bodyLen;
		}
		header.append(bodyLen);

		INISAFECore.CoreLogger(4, "OPPRA v4 \uc694\uccad \uc804\ubb38=[ " + header.toString() + bodyStr+" ]");
		return header.toString() + bodyStr;
	}


	/**
	 * Parses a version 4 reply with the same offsets and status codes as isValidFromResponse_v50:
	 * result code at bytes 24 to 26, body from byte 28, status in field 10.
	 */
	public boolean isValidFromResponse_v40(byte[] msg) {
		if (msg == null) {
			this.errorMessage = "OPPRA \uc5d0\uc11c \uc628 \uc751\ub2f5 \uba54\uc2dc\uc9c0 \uae38\uc774\uac00 0 \uc785\ub2c8\ub2e4.";
			return false;
		}

		INISAFECore.CoreLogger(4, "OPPRA v4 \uc751\ub2f5 \uc804\ubb38=[ " + new String(msg) + " ]");

		if (msg.length < 27) {
			this.errorMessage = "OPPRA \uc5d0\uc11c \uc628 \uc751\ub2f5 \uba54\uc2dc\uc9c0\uac00 \uc815\uc0c1\uc801\uc774\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \uc751\ub2f5 \uc804\ubb38 : " + new String(msg);
			INISAFECore.CoreLogger(4, "OPPRA v4 \uc5d0\uc11c \uc628 \uc751\ub2f5 \uba54\uc2dc\uc9c0\uac00 \uc815\uc0c1\uc801\uc774\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4");
			return false;
		}

		String code = new String(msg, 24, 3);
		if (code.equals("000")) {

			String body = new String(msg, 28, msg.length-28);

			String[] elements = split(body, '$');
			if (elements == null) {
				this.errorMessage = "OPPRA \uc5d0\uc11c \uc628 \uc751\ub2f5 \uba54\uc2dc\uc9c0\uac00 \uc815\uc0c1\uc801\uc774\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \uc751\ub2f5 \uc804\ubb38 : " + new String(msg);
				return false;
			}

			if (elements.length > 10) {
				String status = elements[10];

				if (status.equals("10")) {
					this.errorMessage = null;
					return true;
				} else if (status.equals("30")) {
					inefficacy=false;
					this.errorMessage = "\uc81c\ucd9c\ud55c \uc778\uc99d\uc11c\uac00 \ud3d0\uae30 \ub418\uc5c8\uc2b5\ub2c8\ub2e4 .";
					return false;
				} else if (status.equals("40")) {
					inefficacy=true;
					this.errorMessage = "\uc81c\ucd9c\ud55c \uc778\uc99d\uc11c\uac00 \ud6a8\ub825\uc815\uc9c0 \ub418\uc5c8\uc2b5\ub2c8\ub2e4. ";
					return false;
				} else {
					this.errorMessage = "\uc54c\uc218 \uc5c6\ub294 \uc778\uc99d\uc11c \uc0c1\ud0dc \ucf54\ub4dc(" + status + ") \uc785\ub2c8\ub2e4. \uc751\ub2f5 \uc804\ubb38 : " + new String(msg);
					return false;
				}

			} else {
				this.errorMessage = "OPPRA \uc5d0\uc11c \uc628 \uc751\ub2f5 \uba54\uc2dc\uc9c0\uac00 \uc815\uc0c1\uc801\uc774\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \uc751\ub2f5 \uc804\ubb38 : " + new String(msg);
				return false;
			}
		}
		else {
			this.errorMessage = "OPPRA \ub97c \ud1b5\ud574 \uc778\uc99d\uc11c \uac80\uc99d\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \uc751\ub2f5 \uc804\ubb38 : " + new String(msg);
			return false;
		}
	}    

	/**
	 * <p>Checks the given certificate through the OPPRA service, independently of the
	 * certificate set on this manager.</p>
	 *
	 * @param cert the certificate to check
	 * @return whether the certificate is valid according to OPPRA; false if no
	 * registered issuer matches
	 * @exception UndeterminedCertStatusException if the version is not supported or
	 * the communication with the daemon fails
	 */
	protected boolean engineIsValid(X509Certificate cert) throws UndeterminedCertStatusException{

		// Uses the same lookup, request and parsing as engineIsValid() but on the argument instead
		// of this.cert. The manager's own certificate is not consulted, though errorMessage and
		// inefficacy are still overwritten.
		inefficacy=false;

		String issuerDN = cert.getIssuerDN().toString();
		String subjectDN = cert.getSubjectDN().toString();

		for (int i=0; i<OPPRACertStatusManagerParameters.issuers.length; i++) {
			if (issuerDN.indexOf(OPPRACertStatusManagerParameters.issuers[i])<0)
				continue;

			if (!OPPRACertStatusManagerParameters.subjects[i].equals("")) {
				if (subjectDN.indexOf(OPPRACertStatusManagerParameters.subjects[i])<0)
					continue;
			}

			int version = OPPRACertStatusManagerParameters.versions[i];
			String ip = OPPRACertStatusManagerParameters.ipAddrs[i];
			int port = OPPRACertStatusManagerParameters.ports[i];

			INISAFECore.CoreLogger(4, "1. OPPRA \ubc84\uc804 \uc815\ubcf4\ub97c \uccb4\ud06c\ud569\ub2c8\ub2e4.");
			String req = null;
			if( version==5 ) {
				// The advanced flag passed to the builder is a case-insensitive comparison of the
				// entry's Advanced value with "true".
				req = makeLoginMessage_v50(cert, OPPRACertStatusManagerParameters.advanced[i].equalsIgnoreCase("true"));
			} else if( version==4 ) {
				req = makeLoginMessage_v40(cert);
			} else {
				throw new UndeterminedCertStatusException("\ubc84\uc804 " + version + " \uc740(\ub294) \ud604\uc7ac OPPRA \uc5d0\uc11c \uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 \ubc84\uc804\uc785\ub2c8\ub2e4.");
			}

			if (req == null) {
				throw new UndeterminedCertStatusException("OPPRA \uc778\uc99d\uc11c \uc0c1\ud0dc \uc870\ud68c \uc694\uccad \uc804\ubb38 \uc0dd\uc131\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.");
			}
			INISAFECore.CoreLogger(4, "2. OPPRA \uc870\ud68c \uc694\uccad \uc804\ubb38 \uc0dd\uc131\uc5d0 \uc131\uacf5\ud588\uc2b5\ub2c8\ub2e4.");
			INISAFECore.CoreLogger(4, ">> \uc694\uccad \uc804\ubb38 : " + req);

			Socket s = null;
			InputStream si = null;
			OutputStream so = null;

			//open the socket to the OPPRA service daemon
			INISAFECore.CoreLogger(4, "3. OPPRA \uc11c\ube44\uc2a4 \ub370\ubaac\uc5d0 \uc811\uc18d\ud558\uae30 \uc704\ud55c \uc18c\ucf13\uc744 \uc0dd\uc131\ud569\ub2c8\ub2e4.");
			try {
				s = SocketManager.getSocket(ip, port);
				s.setSoTimeout(15*1000);
				s.setSoLinger(true, 0);
				si = s.getInputStream();
				so = s.getOutputStream();
			}
			catch (Exception e) {
				// On connect and send failures only the socket is closed here; closing a Socket
				// also closes its streams.
				try { if (s != null)  s.close(); } catch (Exception ee) {}
				e.printStackTrace();
				throw new UndeterminedCertStatusException("OPPRA \uc11c\ubc84 \uc5f0\uacb0\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. IP=[" + ip+"], PORT=[" + port + "]");
			}

			//send the request message
			INISAFECore.CoreLogger(4, "4. OPPRA \uc870\ud68c \uc694\uccad \uc804\ubb38\uc744 \uc804\uc1a1\ud569\ub2c8\ub2e4.");
			try {
				so.write(req.getBytes());
			} catch (Exception e) {
				try { if (s != null)  s.close(); } catch (Exception ee) {}
				e.printStackTrace();
				throw new UndeterminedCertStatusException("OPPRA \uc11c\ubc84\ub85c \uc778\uc99d\uc11c \uc0c1\ud0dc \uc870\ud68c \uc694\uccad \uc804\ubb38 \uc1a1\uc2e0\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \uc694\uccad \uc804\ubb38 : "+ req);
			}

			//read the response until the daemon closes the stream
			INISAFECore.CoreLogger(4, "5. OPPRA \uc870\ud68c \uc751\ub2f5 \uc804\ubb38\uc744 \uc218\uc2e0\ud569\ub2c8\ub2e4.");
			ByteArrayOutputStream res = new ByteArrayOutputStream();
			try{
				int size = 0;
				byte[] buf = new byte[512];

				do {
					size = si.read(buf);

					if (size > 0) {
						res.write(buf, 0, size);
					}
				} while (size > 0);

			} catch (Exception e) {
				e.printStackTrace();
				byte[] buf = res.toByteArray();
				if (buf == null) buf = new byte[0];
				throw new UndeterminedCertStatusException("OPPRA \uc11c\ubc84\ub85c \ubd80\ud130 \uc778\uc99d\uc11c \uc0c1\ud0dc \uc870\ud68c \uc751\ub2f5 \uc804\ubb38 \uc218\uc2e0 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4. \uc751\ub2f5 \uc804\ubb38 : " + new String(buf));
			} finally {
				try { if (s != null)  s.close(); } catch (Exception ee) {}
				try { if (si != null) si.close(); } catch (Exception ee) {}
				try { if (so != null) so.close(); } catch (Exception ee) {}
			}

			INISAFECore.CoreLogger(4, ">> \uc751\ub2f5 \uc804\ubb38 : " + res);
			INISAFECore.CoreLogger(4, "6. OPPRA \uc18c\ucf13 \ud1b5\uc2e0\uc744 \uc885\ub8cc\ud569\ub2c8\ub2e4.");
			try {
				s.close();
				si.close();
				so.close();
			} catch (Exception e) {
				;
			}
			//parse the response and return the result
			INISAFECore.CoreLogger(4, "7. OPPRA \uc751\ub2f5 \uc804\ubb38\uc744 \ud30c\uc2f1 \ud6c4 \uacb0\uacfc\ub97c \ub9ac\ud134\ud569\ub2c8\ub2e4.");
			// Unlike the no-argument form, the parser's result is returned directly.
			if( version==5 ) {
				return isValidFromResponse_v50(res.toByteArray());
			} else if( version==4 ) {
				return isValidFromResponse_v40(res.toByteArray());
			} else {
				throw new UndeterminedCertStatusException("\ubc84\uc804 " + version + " \uc740(\ub294) \ud604\uc7ac OPPRA \uc5d0\uc11c \uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 \ubc84\uc804\uc785\ub2c8\ub2e4.");
			}
		}

		// When no entry matches, this form returns false with errorMessage set instead of
		// throwing.
		this.errorMessage = "\ud604\uc7ac \uc778\uc99d\uc11c\ub294 OPPRA \uc5d0 \ub4f1\ub85d\ub41c CA(Issuer)\uc5d0\uc11c \ubc1c\uae09\ud55c \uc778\uc99d\uc11c\uac00 \uc544\ub2d9\ub2c8\ub2e4.";
		return false;

	}

	/**
	 * Splits s at each delim outside double quotes and drops the quote characters from quoted
	 * fields; null or empty input returns null, which the parsers treat as malformed. For example,
	 * "a$b$" gives a, b and an empty last element, and "$a" gives an empty element then a.
	 * a$"b$c"$d gives a, b$c, an empty element and d: the closing quote ends its field and the
	 * delimiter after it ends another, empty one.
	 */
	public static String[] split(String s, char delim) {
		Vector v = new Vector();
		int cnt = 0, last = 0;
		
		boolean q_open=false;
		boolean q_closed=false;
		
		if ((s == null) || (s.equals(""))) return null;
		char[] chars = s.toCharArray();
		
		for (int i=0; i<chars.length; i++) {
			// cnt counts the current field's characters including the one just read, hence the
			// cnt-1 length when a field is cut.
			cnt++;
			
	        if(chars[i]=='"'){  //a delimiter inside double quotes is not treated as a separator
				
				// An opening quote moves the field start past itself and is not counted.
				if(!q_open){
					last++; //skip the opening quote
					cnt--;
					q_open=true;
					q_closed=false;
				}else{
					q_open=false;
					q_closed=true;
				}	
			}
			
			// A closing quote cuts the field at once; cnt-1 leaves the quote itself out. In
			// a$"b$c", at the closing quote last is 3 and cnt is 4, giving the three characters
			// b$c.
			if ((chars[i]==delim && !q_open ) || q_closed) {
				String tmps = new String(chars, last, cnt-1);
				v.addElement(tmps);
				cnt = 0;
				last = i + 1;

				q_closed=false;
			}
		}
		// Text after the last cut becomes the final field. When s ends with a delimiter nothing is
		// left here, and the check below adds the empty field instead.
		if (last < chars.length)
			v.addElement(s.substring(last));
		
		//a trailing delimiter yields a final empty element
		if (s.charAt(s.length()-1)==delim)
			v.addElement("");
		
		return (String[]) v.toArray(new String[0]);
	}
}
