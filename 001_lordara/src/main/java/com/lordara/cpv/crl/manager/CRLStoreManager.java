/*
 * Keeps X.509 CRLs fetched from distribution points in an optional in-memory table and on disk
 * under a configured base directory. A single shared instance is built once by getInstance, which
 * reads a properties file and settles the cache flag, store path, digest algorithm, auto-clear and
 * debug switches. storeCRL turns a distribution point into general names, fetches a CRL for each
 * and writes it to a directory named by the hex digest of the name string. loadStoredCRL and
 * loadCRL read back through the same digest, refetching when a copy is missing or past its next
 * update, and loadCachedCRLs enumerates the whole store, optionally filtered by issuer.
 */
package com.lordara.cpv.crl.manager;

import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.RDN;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.cpv.crl.CRLAutoClear;
import com.lordara.cpv.crl.CRLDPEntry;
import com.lordara.cpv.crl.fetcher.CRLFetcher;
import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;
import com.lordara.cpv.util.PropertyUtil;
import com.lordara.x509.CRLs;
import com.lordara.x509.extensions.DistPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class CRLStoreManager {

	/**
	 * Most settings come in pairs: a dotted key and a capitalized "SF" key. getInstance and the
	 * store-path lookups read the dotted key first and fall back to the SF key.
	 */
	public static final String PATH_CRL_STORE = "crl.store.path";
	
	public static final String USE_MEMORY_CACHE = "memory.cache.use";
	
	public static final String HASH_ALGORITHM = "default.hashAlg";
	
	public static final String PATH_CRL_STORE_SF = "CRLStorePath";
	
	public static final String USE_MEMORY_CACHE_SF = "MemoryCacheUse";
	
	public static final String CRL_ERROR_DEBUG = "CRLErrorDebug";
	
	public static final String CRL_AUTO_CLEAR = "CRLAutoClear";
	
	public static final String DEFAULT_PATH_CRL_STORE_SF = "lordara_crl";
	
	public static final String HASH_ALGORITHM_SF = "HashAlgorithm";	
	
	/**
	 * Relative path, placed under user.home when neither store-path key is set, or under
	 * java.io.tmpdir when the SF path holds the root-path placeholder.
	 */
	public static final String DEFAULT_PATH_CRL_STORE = "lordara"
			+ System.getProperty("file.separator") + "crls";
	
	/**
	 * Created on the first getInstance call; later calls return it unchanged whatever configPath
	 * they pass.
	 */
	private static CRLStoreManager instance;

	/**
	 * Keys are general-name strings, with "_DELTA" appended for delta CRLs, and values are X509CRL
	 * objects; it is only filled while memoryCacheEnabled is true.
	 */
	private Hashtable crlCache;
	
	private Properties properties;
	
	private boolean memoryCacheEnabled;
	
	private String configPath;
	
	private String hashAlgorithm;
	
	private CRLStoreManager() {
		this(false);
	}
	
	private CRLStoreManager(boolean memoryCacheEnabled) {
		this.crlCache = new Hashtable();
		this.memoryCacheEnabled = memoryCacheEnabled;
		this.properties = new Properties();
	}
	
	/**
	 * If the file cannot be read, the exception goes to Debug and the instance carries on with
	 * empty properties, so every default below applies.
	 */
	private CRLStoreManager(String configPath) {
		this();
		this.configPath = configPath;
		
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(this.configPath);
			this.properties.load(fin);			
		} catch (Exception e) {
			Debug.handleException(e);
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception e) {}
			}
		}		
	}
	
	/**
	 * Synchronized so that two threads cannot both see a null instance and build two managers; a
	 * null configPath gives empty properties.
	 */
	public synchronized static CRLStoreManager getInstance(String configPath) {
		if (instance == null) {
			// load property files
			if (configPath != null) {
				instance = new CRLStoreManager(configPath);
			} else {
				instance = new CRLStoreManager();
			}
			
			instance.memoryCacheEnabled = PropertyUtil.getBoolean(instance.properties, 
					USE_MEMORY_CACHE, false);

			// The SF key is read only when the dotted flag is false. Example: memory.cache.use
			// absent and MemoryCacheUse=2 gives a nonzero value, so the cache is on.
			if (!instance.memoryCacheEnabled) {
				int ret = PropertyUtil.getInt(instance.properties, USE_MEMORY_CACHE_SF, 0);
				if (ret == 0) {
					instance.memoryCacheEnabled = false;
				} else {
					instance.memoryCacheEnabled = true;
				}
			}
			
			String autoClearPath = "";
			// The default is set under the dotted key, so from here on every store-path lookup
			// finds the dotted key first.
			if ((instance.properties.getProperty(PATH_CRL_STORE) == null &&
					instance.properties.getProperty(PATH_CRL_STORE_SF) == null)) {
				instance.properties.setProperty(PATH_CRL_STORE, System
						.getProperty("user.home")
						+ System.getProperty("file.separator")
						+ DEFAULT_PATH_CRL_STORE);
			}		
			
			String value = instance.properties.getProperty(PATH_CRL_STORE_SF);
			if (value != null) {
				// The whole SF value is replaced, not just the placeholder. autoClearPath is
				// non-empty only in this case, and that value is what CRLAutoClear receives.
				int index = value.indexOf("{$LordaraSHTTPRootPath}");
				if (index >= 0) {
					autoClearPath = System.getProperty("java.io.tmpdir")
						+ System.getProperty("file.separator")
						+ DEFAULT_PATH_CRL_STORE;
					instance.properties.setProperty(PATH_CRL_STORE_SF, autoClearPath);
				}				
			}

			// The SF key is consulted only when the dotted value equals "SHA1", so an explicit
			// dotted "SHA1" can still be overridden by the SF key.
			instance.hashAlgorithm = instance.properties.getProperty(HASH_ALGORITHM, "SHA1");
			if (instance.hashAlgorithm.equals("SHA1")) {
				instance.hashAlgorithm = instance.properties.getProperty(HASH_ALGORITHM_SF, "SHA1");
			}			
			
			// Only the exact string "1" after trimming enables auto-clear; any other value, such
			// as "true", leaves it off.
			String temp = instance.properties.getProperty(CRL_AUTO_CLEAR, "0").trim();
			if (temp.equals("1")) {
				CRLAutoClear.startClear(autoClearPath);
			}
			
			temp = instance.properties.getProperty(CRL_ERROR_DEBUG, "0").trim();
			if (temp.equals("1")) {
				// Debug.debug is a static flag, so this setting affects every user of Debug, not
				// only this manager.
				Debug.debug = true;
			} else {
				Debug.debug = false;
			}
		}
		return instance;
	}

	/**
	 * Tries every general name of the entry. A TransportException for one name is logged and the
	 * loop moves on, while a digest or write failure aborts with CRLManagerException. The method
	 * throws at the end if no CRL was written.
	 */
	protected void storeCRL(CRLDPEntry entry) throws CRLManagerException {
		GeneralName[] gn = buildGeneralNames(entry.getDp(), entry.getIssuerName());

		String uri = null;
		X509CRL crl = null;
		boolean stored = false;
		for (int i = 0; i < gn.length; i++) {
			try {
				String testURI = gn[i].toString();
				if (testURI.toLowerCase().startsWith("ldap")) {
					uri = gn[i].toString(true);
				}
				uri = gn[i].toString();
				// type 4: directory name
				if(gn[i].getType() == 4) {
					// Directory names (type 4) are resolved against the entry's default directory
					// server instead of being fetched as a URI.
					crl = CRLFetcher.getCRLByDirectoryName(uri, entry.getDefaultDirectoryServer(),
							entry.isForDeltaCRL());
				} else {
					crl = CRLFetcher.getCRL(uri, entry.isForDeltaCRL());
				}

				// A name that yields no CRL is skipped, so a later name can still succeed.
				if (uri == null || crl == null)
					continue;
				
				boolean isDelta = entry.isForDeltaCRL();

				String key = uri;

				if (this.memoryCacheEnabled) {
					if (isDelta) {
						this.crlCache.put(key + "_DELTA", crl);
					} else {
						this.crlCache.put(key, crl);
					}
				}

				File baseDir = null;
				String baseDirName = this.properties.getProperty(PATH_CRL_STORE);
				if (baseDirName != null) {
					baseDir = new File(baseDirName);
				} else {
					baseDirName = this.properties.getProperty(PATH_CRL_STORE_SF);
					baseDir = new File(baseDirName);
				}

				String dirName = null;
				try {
					// loadStoredCRL computes the same digest with the same algorithm and provider,
					// so both methods map one name string to one directory.
					MessageDigest digest = MessageDigest.getInstance(
							this.hashAlgorithm, "Lordara");
					digest.update(key.getBytes("UTF8"));
					dirName = Hex.dumpHex(digest.digest());
				} catch (Exception e) {
					Debug.handleException(e);
					throw new CRLManagerException(e);
				}

				// Base and delta CRLs for one name share a directory under different file names.
				String filename;
				if (isDelta)
					filename = "cert_delta.crl";
				else
					filename = "cert.crl";

				File targetDir = new File(baseDir, dirName);
				File file = new File(targetDir, filename);

				// make target dir
				if (!targetDir.exists()) {
					// If the directory cannot be created, opening the stream below fails and
					// storeCRL aborts with CRLManagerException.
					targetDir.mkdirs();
				}

				FileOutputStream fos = null;
				try {
					// An existing file for the same name and kind is overwritten with the new
					// encoding.
					fos = new FileOutputStream(file);
					fos.write(crl.getEncoded());
					fos.flush();
					stored = true;
				} catch (Exception e) {
					Debug.handleException(e);
					throw new CRLManagerException(e);
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
						}
					}
				}
			} catch (TransportException e) {
				Debug.handleException(e);
			}
		}

		if (!stored)
			throw new CRLManagerException("Available CRL cannot be found.");
	}

	protected CRLs loadCachedCRLs() throws CRLManagerException {
		// load all cached CRLs from memory cache or local storage path.
		CRLs crls = new CRLs();
		Enumeration names = listCRLNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			// In memory mode the names are cache keys, looked up verbatim, so a "_DELTA" key still
			// finds its CRL. Otherwise they are digest directory names, and only cert.crl is read
			// from each.
			X509CRL crl = this.memoryCacheEnabled ? loadStoredCRL(name, false)
					: loadCRLFromDir(name, "cert.crl");
			if (crl != null)
				crls.add(crl);
		}
		return crls;
	}

	/**
	 * Loads the whole store and then filters, so the work grows with the number of stored CRLs.
	 */
	protected CRLs loadCachedCRLs(Name certificateIssuerName)
			throws CRLManagerException {
		// load cached CRL matched with certificate issuer name from local
		// storage path.
		CRLs crls = new CRLs();
		Enumeration cached = loadCachedCRLs().elements();
		while (cached.hasMoreElements()) {
			X509CRL crl = (X509CRL) cached.nextElement();
			// The match is made on a Name built from the CRL issuer DN string.
			if (certificateIssuerName.equals(new Name(crl.getIssuerDN().getName()))) {
				crls.add(crl);
			}
		}
		return crls;
	}

	/**
	 * For each name, it reads the stored copy. If the copy is missing or its nextUpdate is before
	 * now, storeCRL refetches the whole entry and the copy is read again. It returns the first CRL
	 * found, and a failure in storeCRL propagates.
	 */
	protected X509CRL loadCRL(CRLDPEntry entry) throws CRLManagerException {
		GeneralName[] gn = buildGeneralNames(entry.getDp(), entry.getIssuerName());

		X509CRL foundCRL = null;
		for (int i = 0; i < gn.length; i++) {
			String uri = gn[i].toString();
			String testURI = gn[i].toString();
			if(testURI.toLowerCase().startsWith("ldap")) {
				gn[i].toString(true);
			}
			X509CRL crl = loadStoredCRL(uri, entry.isForDeltaCRL());

			// fetch if crl not found or expired
			if (crl == null || crl.getNextUpdate().before(new Date())) {
				storeCRL(entry);

				crl = loadStoredCRL(uri, entry.isForDeltaCRL());
			}

			if (crl != null) {
				foundCRL = crl;
				break;
			}
		}

		if (foundCRL == null)
			throw new CRLManagerException("Available CRL cannot be found.");
		return foundCRL;
	}

	private Enumeration listCRLNames() {
		// Memory mode lists cache keys. Otherwise each subdirectory of the base directory counts
		// as one stored name.
		if (this.memoryCacheEnabled && this.crlCache.keys() != null) {
			return this.crlCache.keys();
		}

		Vector result = new Vector();
		File baseDir = null;
		String baseDirName = this.properties.getProperty(PATH_CRL_STORE);
		if (baseDirName != null) {
			baseDir = new File(baseDirName);
		} else {
			baseDirName = this.properties.getProperty(PATH_CRL_STORE_SF);
			baseDir = new File(baseDirName);
		}
		File[] dirs = baseDir.listFiles();
		// listFiles returns null when the base directory is missing or unreadable, which gives an
		// empty enumeration.
		if (dirs == null)
			return result.elements();
		for (int i = 0; i < dirs.length; i++) {
			if (dirs[i].isDirectory()) {
				result.add(dirs[i].getName());
			}
		}
		return result.elements();
	}

	/**
	 * Returns null when the file is absent or cannot be parsed; parse errors are logged, not
	 * thrown.
	 */
	private X509CRL loadCRLFromDir(String dirName, String filename) {
		String baseDirName = this.properties.getProperty(PATH_CRL_STORE);
		if (baseDirName == null)
			baseDirName = this.properties.getProperty(PATH_CRL_STORE_SF);
		File file = new File(new File(baseDirName, dirName), filename);
		if (!file.exists())
			return null;
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			CertificateFactory factory = CertificateFactory.getInstance(
					"X.509", "Lordara");
			return (X509CRL) factory.generateCRL(fin);
		} catch (Exception e) {
			Debug.handleException(e);
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	private X509CRL loadStoredCRL(String uri, boolean isForDeltaCRL)
			throws CRLManagerException {
		// Checks the cache first; a disk hit is put into the cache so that the next call is served
		// from memory.
		if (this.memoryCacheEnabled) {
			String cacheKey = null;
			if (isForDeltaCRL) {
				cacheKey = uri + "_DELTA";
			} else {
				cacheKey = uri;
			}

			if (this.crlCache.containsKey(cacheKey)) {
				X509CRL crl = (X509CRL) this.crlCache.get(cacheKey);
				if (crl != null)
					return crl;
			}
		}

		String dirName = null;
		try {
			MessageDigest digest = MessageDigest.getInstance(
					this.hashAlgorithm, "Lordara");
			digest.update(uri.getBytes("UTF8"));
			dirName = Hex.dumpHex(digest.digest());
		} catch (Exception e) {
			Debug.handleException(e);
			throw new CRLManagerException(e);
		}

		String filename;
		if (isForDeltaCRL) {
			filename = "cert_delta.crl";
		} else {
			filename = "cert.crl";
		}

		X509CRL crl = loadCRLFromDir(dirName, filename);
		if (crl != null && this.memoryCacheEnabled) {
			this.crlCache.put(isForDeltaCRL ? uri + "_DELTA" : uri, crl);
		}
		return crl;
	}

	/**
	 * Builds the URIs of CRL distribution points in distPoint. If there is no
	 * URI specified fullName and cRLIssuer in distPoint, it builds URI using
	 * certIssuer and the nameRelativeToCRLIssuer.
	 * 
	 */
	private static GeneralName[] buildGeneralNames(DistPoint distPoint, Name certIssuer) 
			throws CRLManagerException {
		ArrayList uriList = new ArrayList();
		// There are three cases. fullName entries are used as they are. Otherwise the RDN is added
		// to the single cRLIssuer directory name, or else to the certificate issuer. With neither
		// fullName nor RDN, the cRLIssuer names are used directly.
		if (distPoint.containsFullName() || distPoint.getRDN() != null) {
			GeneralNames fullNames = distPoint.getFullName();
			if (fullNames != null && fullNames.size() > 0) {
				for (Enumeration enu = fullNames.elements(); enu.hasMoreElements();) {
					GeneralName gn = (GeneralName)enu.nextElement();
					uriList.add(gn);
				}
			} else {
				if (distPoint.getRDN() == null) {
					throw new CRLManagerException("nameRelativeToCRLIssuer field "
							+ "cannot be found. It must be present when "
							+ "fullName field omited.");
				}
				RDN rdn = distPoint.getRDN();
				GeneralNames issuerNames = distPoint.getIssuer();
				if (issuerNames != null && issuerNames.size() > 0) {
					if (issuerNames.size() != 1) {
						throw new CRLManagerException("cRLIssuer contains only one distinguished "
							+ "name when use nameRelativeToCRLIssuer.");
					} else {
						GeneralName gn = issuerNames.elementAt(0);
						if (gn.isNullName())
							throw new CRLManagerException("cRLIssuer contains only one distinguished "
									+ "name when use nameRelativeToCRLIssuer.");
						// type 4: directory name
						if (gn.getType() != 4)
							throw new CRLManagerException("cRLIssuer must be a directory name when "
									+ "use nameRelativeToCRLIssuer.");
						if (rdn.isNull())
							throw new CRLManagerException("nameRelativeToCRLIssuer is null.");
						// A clone is taken so that adding the RDN does not alter the issuer name
						// held in distPoint. Example: a cRLIssuer "O=Example" with RDN "CN=CRL1"
						// gives a directory name holding both.
						Name name = (Name) ((Name)gn.getGeneralNameInterface()).clone();
						name.add(rdn);
						uriList.add(new GeneralName(name));
					}
				} else {
					if (certIssuer != null && !certIssuer.isNullDN()) {
						// The certificate issuer is cloned for the same reason, so the caller's
						// Name is left unchanged.
						Name name = (Name) certIssuer.clone();
						name.add(rdn);
						uriList.add(new GeneralName(name));
					} else {
						throw new CRLManagerException("Certificate issuer name is null.");
					}
				}
			}
		} else {
			GeneralNames issuers = distPoint.getIssuer();
			if (issuers != null && issuers.size() > 0) {
				for (Enumeration enu = issuers.elements(); enu.hasMoreElements();) {
					GeneralName gn = (GeneralName)enu.nextElement();
					uriList.add(gn);
				}
			} else {
				throw new CRLManagerException("cRLIssuer is null.");
			}
		}	
		// Every path that reaches here has added at least one name, so the array is never empty.
		return (GeneralName[])uriList.toArray(new GeneralName[0]);
	}
}
