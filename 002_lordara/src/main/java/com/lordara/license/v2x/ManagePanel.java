/*
 * Runs a console panel that builds, edits and saves a license file made of a list of Product
 * entries, one of which, named COMMON, holds shared values. childAction routes each menu event by
 * its source. It can reset or load that list, send single entries to a ProductPanel for editing,
 * show a preview, or build the file. The working list prds is shared by every handler and is
 * replaced when a file is loaded. The build step writes the data into memory from a challenge and
 * a typed secret. Only after checks and a confirmation does it write anything to disk.
 */
package com.lordara.license.v2x;

import com.lordara.license.KSDateFormat;
import com.lordara.license.LicenseException;
import com.lordara.license.LicenseFileLoader;
import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.Combo;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.Menu;
import com.lordara.license.crypto.CryptoException;
import com.lordara.license.crypto.CryptoService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

class ManagePanel extends INIConPanel {
	/**
	 * Passed to the parent constructor as this panel's key and also shown as its title.
	 */
	static final String key = "라이센스 파일 관리";
	
	
	/*---- 동일 객체 재활용을 위한 변수 시작 ----*/
	static ArrayList iniPrdList			= null;
	/*---- 동일 객체 재활용을 위한 변수 종료 ----*/
	
	
	/*---- menu ----*/
	ComboCheckInput licFile;
	
	Menu common, addProduct, removeProduct, modifyProduct, build;
	Combo preview;
	
	/*---- 생성용 정보 ----*/
	ArrayList prds = new ArrayList();
	
	protected ManagePanel() {
		super(key);
		
		// Selected index 1 means a new file and index 2 means open a file; option 2 also asks for
		// a file name.
		licFile = new ComboCheckInput("라이센스 파일");
		licFile.addList("새 파일");
		licFile.addList("파일 열기", "!.파일 이름 입력(입력이 없을 경우 \"lordara.lic\"로 지정됨)");
		licFile.setSelectLoop(false);
		
		common = new Menu("공통부 입력");
		addProduct = new Menu("제품 라이센스 정보 추가");
		removeProduct = new Menu("제품 라이센스 정보 삭제");
		modifyProduct = new Menu("제품 라이센스 정보 편집");
		
		// Selected index 1 shows the effective policy and index 2 shows the raw text that will be
		// saved.
		preview = new ComboCheckInput("미리 보기");
		preview.addList("실제처리정책");
		preview.addList("저장될원문");
		preview.setValuePrint(false);
		
		build = new Menu("라이센스 파일 생성");
		
		addComponent(licFile);
		addComponent(common);
		addComponent(addProduct);
		addComponent(removeProduct);
		addComponent(modifyProduct);
		addComponent(preview);
		addComponent(build);
		
		// This panel listens to every component, so childAction must compare the event source
		// against each field.
		licFile.addActionListener(this);
		common.addActionListener(this);
		addProduct.addActionListener(this);
		removeProduct.addActionListener(this);
		modifyProduct.addActionListener(this);
		preview.addActionListener(this);
		build.addActionListener(this);
	}
	
	/**
	 * Handles every menu choice; each branch either changes prds, hands one entry to a
	 * ProductPanel via setPanel, or prints output and waits for Enter.
	 */
	@Override
	public void childAction(ActionEvent ae) {
		Object src = ae.getSource();
		
		if(src.equals(licFile)) {
			// Choosing a new file only empties prds; no default COMMON entry is created here.
			if(licFile.getSelectedIndex() == 1) {
				// 새파일
				prds.clear();
			} else if(licFile.getSelectedIndex() == 2) {
				// 파일 열기
				String editFile = ae.getInput();
				
				// A blank or whitespace-only name falls back to the default file name in the
				// current directory.
				if(editFile.trim().equals("")) {
					editFile = "lordara.lic";
				}
				
				File eFile = new File(editFile);
				
				// Clearing the selection and returning leaves the current prds untouched.
				if(!eFile.isFile()) {
					licFile.setSelected(-1);
					INIConUtil.printEnter(eFile.getAbsolutePath() + " 는 존재하지 않습니다. Enter키를 입력하십시오.");
					return;
				}
				
				INIConUtil.println("불러올 파일 : " + eFile.getAbsolutePath());
				if(!INIConUtil.isSelectedYes("이전에 작업한 정보는 모두 취소됩니다. 계속하여 파일을 읽습니까?")) {
					licFile.setSelected(-1);
					return;
				}
				
				// The absolute path must be stored first, because checkLoadLicenseFile reads it
				// back through getSelectedValue.
				licFile.setSelectedValue(eFile.getAbsolutePath());
				checkLoadLicenseFile();
			}
		} else if(src.equals(common)) {
			/*---- 공통부 입력 ----*/
			Product comm = null;
			
			// There is no break, so if several entries are named COMMON the last one is edited.
			for(int i=0; i<prds.size(); i++) {
				Product prd = (Product) prds.get(i);
				
				if(prd.getName().equals("COMMON")) {
					comm = prd;
				}
			}
			
			// COMMON is created lazily and appended; writeLicenseData later moves it to index 0.
			if(comm == null) {
				comm = new Product("COMMON");
				prds.add(comm);
			}
			
			// If createPanel returns null, a newly created COMMON entry stays in prds unedited.
			ProductPanel pp = (ProductPanel) INIConPanel.createPanel(ProductPanel.class);
			
			if(pp != null) {
				pp.setWorking(comm);
				ae.getSystem().setPanel(pp);
			}
		} else if(src.equals(addProduct)) {
			/*---- 제품 라이센스 정보 추가 ----*/
			if(iniPrdList == null) {
				/*---- iniPrdList 가 등록되지 않았으므로 INIProductsInfo로 부터 로딩 ----*/
				iniPrdList = INIProductsInfo.getProducts();
				
				if(iniPrdList == null) {
					INIConUtil.printEnter("표현할 제품정보가 없습니다");
					return;
				}
			}
			
			// One extra slot holds the manual-entry option; for example, 3 templates give a length
			// of 4, and selection 3 asks for a name.
			String[] list = new String[iniPrdList.size()+1];
			
			for(int i=0; i<iniPrdList.size(); i++) {
				list[i] = ((Product) iniPrdList.get(i)).getName();
			}
			
			list[list.length-1] = "(제품명 직접입력)";
			
			INIConUtil.println("추가할 제품을 선택하십시오");
			int sel = INIConUtil.getSelected(list);
			
			if(sel == -1) return;
			
			Product targetPrd = null;
			
			if(sel >= list.length-1) {
				String newName = INIConUtil.getInput("제품명 입력 : ");
				
				if(!INIConUtil.hasInput(newName)) return;
				
				targetPrd = new Product(newName);
			} else {
				// A copy is added so that editing it does not change the cached template in
				// iniPrdList.
				targetPrd = ((Product) iniPrdList.get(sel)).copyClone();
			}
			
			// The entry joins prds before the editor opens, so it stays in the list even if no
			// panel is created.
			prds.add(targetPrd);
			
			ProductPanel pp = (ProductPanel) INIConPanel.createPanel(ProductPanel.class);
			
			if(pp != null) {
				pp.setWorking(targetPrd);
				ae.getSystem().setPanel(pp);
			}
		} else if(src.equals(removeProduct)) {
			/*---- 제품 라이센스 정보 삭제 ----*/
			int sel = getSelectedProduct();
			if(sel == -1) return;
			
			Product prd = (Product) prds.get(sel);
			
			// COMMON can only be edited through the common menu and can never be deleted.
			if(prd.getName().equals("COMMON")) {
				INIConUtil.println("공통부는 삭제할 수 없습니다");
				INIConUtil.printEnter(null);
				return;
			}
			
			String prdName = prd.getName() + (prd.getGrantService()!=null ? " : "+prd.getGrantService() : "");
			
			INIConUtil.println(prd.toString());
			
			if(INIConUtil.isSelectedYes("위 의 제품정보("+prdName+")를 삭제합니까")) {
				prds.remove(sel);
			}
		} else if(src.equals(modifyProduct)) {
			/*---- 제품 라이센스 정보 편집 ----*/
			int sel = getSelectedProduct();
			if(sel == -1) return;
			
			Product prd = (Product) prds.get(sel);
			
			if(prd.getName().equals("COMMON")) {
				INIConUtil.println("\"메뉴의 \"공통부 입력\"을 선택하십시오.");
				INIConUtil.printEnter(null);
				return;
			}
			
			ProductPanel pp = (ProductPanel) INIConPanel.createPanel(ProductPanel.class);
			
			if(pp != null) {
				pp.setWorking(prd);
				ae.getSystem().setPanel(pp);
			}
		} else if(src.equals(preview)) {
			/*---- 미리보기 ----*/
			if(!hasMappedInfo()) return;
			
			int viewType = preview.getSelectedIndex();
			
			if(viewType == -1) return;
			
			StringBuffer sb = new StringBuffer();
			if(viewType == 1) {
				/*---- 실제처리정책 ----*/
				
				sb.append("\n * 도메인 : " + ((Product) prds.get(0)).getGrantDomain());
				sb.append("\n * 라이센스 제품 목록 : ");
				
				// Cloning keeps commonWrap from changing the entries being edited; the help text
				// describes this wrap as products inheriting missing values from the common part.
				ArrayList pList = new ArrayList();
				
				for(int i=0; i<prds.size(); i++) {
					pList.add(((Product) prds.get(i)).copyClone());
				}
				
				Product comm = null;
				for(int i=0; i<pList.size(); i++) {
					Product temp = (Product) pList.get(i);
					
					if(temp.getName().equals("COMMON")) {
						comm = temp;
						break;
					}
				}
				
				if(comm == null) {
					INIConUtil.printEnter("공통부를 입력하여 주시기 바랍니다");
					return;
				}
				
				for(int i=0; i<pList.size(); i++) {
					Product temp = (Product) pList.get(i);
					
					if(!temp.getName().equals("COMMON")) {
						temp.commonWrap(comm);
					}
				}
				
				// COMMON is dropped after wrapping so that only the products are listed.
				pList.remove(comm);
				
				for(int i=0; i<pList.size(); i++) {
					Product prd = (Product) pList.get(i);
					
					sb.append("\n\t-" + prd.getName() + " : " + prd.getGrantService());
					
					ArrayList ipList = (ArrayList) prd.getGrantIPs();
					
					// IP 검증 수준
					if(ipList != null && prd.getIpCheckLevel()!=0) {
						// 값을 포함한 상태
						if(prd.getIpCheckLevel() == 1) {
							sb.append("\n\t\t-IP 검증 수준 : 경고출력");
						} else if(prd.getIpCheckLevel() == 2) {
							sb.append("\n\t\t-IP 검증 수준 : 차단");
						}
					} else {
						sb.append("\n\t\t-IP 검증 수준 : 검증안함");
					}
					
					// 허용 IP 리스트
					if(ipList != null) {
						for(int j=0; j<ipList.size(); j++) {
							sb.append("\n\t\t\t-허용호스트IP : " + ipList.get(j));
						}
					}
					
					ArrayList acList = (ArrayList) prd.getGrantAccess();
					// 허용 API 수준
					if(acList != null && prd.getAccessCheckLevel()>0) {
						// 값을 포함한 상태
						if(prd.getAccessCheckLevel() == 1) {
							sb.append("\n\t\t-API 허용 수준 : 경고출력");
						} else if(prd.getAccessCheckLevel() == 2) {
							sb.append("\n\t\t-API 허용 수준 : 차단");
						}
					} else {
						sb.append("\n\t\t-API 허용 수준 : 검증안함");
					}
					
					// 허용 API 리스트
					if(acList != null) {
						for(int j=0; j<acList.size(); j++) {
							sb.append("\n\t\t\t-허용 API : " + acList.get(j));
						}
					}
					
					ArrayList bkList = (ArrayList) prd.getBlockAccess();
					// 차단 API 수준
					if(bkList != null && prd.getBlockCheckLevel()>0) {
						// 값을 포함한 상태
						if(prd.getBlockCheckLevel() == 1) {
							sb.append("\n\t\t-API 차단 수준 : 경고출력");
						} else if(prd.getBlockCheckLevel() == 2) {
							sb.append("\n\t\t-API 차단 수준 : 차단");
						}
					} else {
						sb.append("\n\t\t-API 차단 수준 : 검증안함");
					}
					
					// 차단 API 리스트
					if(bkList != null) {
						for(int j=0; j<bkList.size(); j++) {
							sb.append("\n\t\t\t-차단 API : " + bkList.get(j));
						}
					}
					
					// 유효기간 검증수준
					if(prd.getBeforeDate() != null && prd.getAfterDate() != null && prd.getValidDateCheckLevel()!=0) {
						// 값을 포함한 상태
						if(prd.getValidDateCheckLevel() == 1) {
							sb.append("\n\t\t-유효기간 검증 수준 : 경고출력");
						} else if(prd.getValidDateCheckLevel() == 2) {
							sb.append("\n\t\t-유효기간 검증 수준 : 차단");
						}
					} else {
						sb.append("\n\t\t-유효기간 검증 수준 : 검증안함");
					}
					
					// 유효기간
					if(prd.getBeforeDate() != null && prd.getAfterDate() != null) {
						// Dates are printed as year.month.day with dots between the parts.
						KSDateFormat sdf = new KSDateFormat("yyyy.MM.dd");
						sb.append("\n\t\t\t-유효기간 시작일 : " + sdf.format(prd.getBeforeDate()));
						sb.append("\n\t\t\t-유효기간 만료일 : " + sdf.format(prd.getAfterDate()));
					}
					
				}
			} else if(viewType == 2) {
				/*---- 저장될원문 ----*/
				for(int i=0; i<prds.size(); i++) {
					sb.append(prds.get(i).toString());
				}
			}
			
			INIConUtil.println(sb.toString());
			INIConUtil.printEnter(null);
		} else if(src.equals(build)) {
			/*---- 라이센스 파일 생성 ----*/
			if(!hasMappedInfo()) return;
			
			// Challenge 출력 및 secret 입력
			long chall = CryptoService.generateChall();
			INIConUtil.println("Challenge : " + chall);
			String input = INIConUtil.getInput("H.SECRET").trim();
			
			// Build 작업
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			
			try {
				writeLicenseData(chall, input, bOut);
			} catch(Exception e) {
				INIConUtil.println("Invalid code");
				INIConUtil.printEnter(null);
				return;
			}
			
			// Build 완료된 정보 체킹
			CheckApplicable ck = new CheckApplicable(prds, ae.getSystem().getOutputHandle());
			
			// 공통부 체킹
			if(!ck.checkCommon()) {
				INIConUtil.printEnter(null);
				return;
			}
			
			// 치명적 오류 체킹
			if(!ck.checkCritical()) {
				INIConUtil.printEnter(null);
				return;
			}
			
			// 필드 체킹
			if(!ck.checkField() && !INIConUtil.isSelectedYes("입력 오류를 무시하고 계속하시겠습니까?")) {
				return;
			}
			
			// 파일 쓰기
			String fileName = INIConUtil.getInput("저장할 파일 경로 및 이름");
			if(fileName.trim().equals("")) fileName = "lordara.lic";
			
			File writeFile = new File(fileName);
			
			if(!INIConUtil.isSelectedYes(writeFile.getAbsolutePath() + " 으로 저장합니다. 계속하시겠습니까?"))
				return;
			
			FileOutputStream fos = null;
			
			try {
				// FileOutputStream replaces any existing file at this path.
				fos = new FileOutputStream(writeFile);
				fos.write(bOut.toByteArray());
				fos.flush();
				INIConUtil.println("정상 처리 되었습니다.");
				INIConUtil.printEnter(null);
				return;
			} catch(Exception e) {
				try { if(fos != null) fos.close(); } catch(Exception e1) {}
				
				e.printStackTrace();
				INIConUtil.printEnter(null);
				return;
			} finally {
				try { if(fos != null) fos.close(); } catch(Exception e1) {}
			}
			
		} 
	}
	
	/**
	 * Shared guard that prints a message when prds is empty, so callers can simply return.
	 */
	protected boolean hasMappedInfo() {
		if(prds.size() == 0) {
			INIConUtil.println("맵핑되어 있는 정보가 없습니다.");
			INIConUtil.printEnter(null);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Labels are built in the same order as prds, so the returned index can be used directly with
	 * prds.get; it returns -1 when the list is empty or nothing is chosen.
	 */
	protected int getSelectedProduct() {
		if(!hasMappedInfo()) return -1;
		
		String[] list = new String[prds.size()];
		
		for(int i=0; i<prds.size(); i++) {
			Product prd = (Product) prds.get(i);
			String print = prd.getName();
			
			if(prd.getGrantService() != null) {
				print += (" : " + prd.getGrantService());
			}
			
			list[i] = print;
		}
		
		return INIConUtil.getSelected(list);
	}
	
	/**
	 * Loads the file whose path is stored in licFile. Any exception resets the selection and
	 * empties prds, while declining a prompt returns with prds unchanged. The finally block closes
	 * the stream on every path.
	 */
	protected void checkLoadLicenseFile() {
		InputStream inStream = null;
		try {
			if(licFile == null) {
				throw new LicenseException(LicenseException.INVALID_PRODUCT);
			}
			
			String selectedValue = licFile.getSelectedValue();
			
			if(selectedValue != null) {
				inStream = new FileInputStream(selectedValue);
			}
			
			if(inStream == null) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE);
			}
			
			// 라이센스 파일 로딩
			LicenseFileLoader fileLoader = new LicenseFileLoader();
			
			try {
				fileLoader.load(inStream);
			} catch(LicenseException e) {
				e.printStackTrace();
				
				// A bad signature and other verification errors each ask whether to go on reading,
				// so content can still be parsed from a file that failed verification.
				if(e.getErrorCode() == LicenseException.INVALID_SIGN) {
					if(!INIConUtil.isSelectedYes("전자서명이 올바르지 않습니다. 계속 읽으시겠습니까?"))
						return;
				} else {
					e.printStackTrace();
					if(!INIConUtil.isSelectedYes("라이센스 검증 오류가 발생하였습니다. 계속 읽으시겠습니까?"))
						return;
				}
			}
			
			LicenseDataParser_v20 parser = new LicenseDataParser_v20();
			// The parsed list replaces prds only after loading succeeds or the user chooses to
			// continue.
			prds = parser.parseProductList(fileLoader.getContent().toString());
			
			INIConUtil.println("정상적으로 정보를 읽어들였습니다");
			INIConUtil.printEnter(null);
		} catch(Exception e) {
			e.printStackTrace();
			if(licFile != null) licFile.setSelected(-1);
			prds = new ArrayList();
		} finally {
			try { if(inStream != null) inStream.close(); } catch(Exception e) {}
		}
	}
	
	/**
	 * Puts COMMON at index 0 and stamps its issue date on the first build or its last-update date
	 * on later builds. It then joins every entry with "!\n" and passes the text, challenge and
	 * secret to LicenseDataWriter.
	 */
	private void writeLicenseData(long chall, String secret, OutputStream out)
			throws CryptoException, IOException {
		// common을 0번으로 위치 시킬 것
		for(int i=0; i<prds.size(); i++) {
			Product prd = (Product) prds.get(i);
			
			// Removing and reinserting at index 0 shifts only the entries before i, so the forward
			// loop does not skip any entry it has not yet visited.
			if(prd.getName().equals("COMMON")) {
				prds.remove(prd);
				prds.add(0, prd);
				
				Date currDate = new Date();
				if(prd.getIssueDate() == null) {
					prd.setIssueDate(currDate);
				} else {
					prd.setLastUpdate(currDate);
				}
				
			}
		}
		
		StringBuffer content = new StringBuffer();
		for(int i=0; i<prds.size(); i++) {
			content.append( prds.get(i).toString() );
			content.append("!\n");
		}
		
		LicenseDataWriter writer = new LicenseDataWriter(content.toString());
		writer.writeTo(chall, secret, out);
	}
	
	/**
	 * Prints a fixed description of the numbered menu items and waits for Enter; it does not read
	 * or change prds.
	 */
	@Override
	public void helpMode(ConsoleSystem cs) {
		StringBuffer hs = new StringBuffer();
		hs.append("\n\n\n");
		hs.append("\t(!) 데이터 입력 방법\n");
		hs.append("\t\t- .\n");
		hs.append("\t(1) 라이센스 파일\n");
		hs.append("\t\t- '새 파일', '파일 열기' 을 선택합니다.\n");
		hs.append("\t\t- 특정 위치에 존재하는 라이센스파일을 생성(편집)합니다.\n");
		hs.append("\t(2) 공통부 입력\n");
		hs.append("\t\t- 라이센스 정책 파일의 공통부를 편집합니다.\n");
		hs.append("\t\t- 대상이 되는 업체 또는 기관의 도메인명과 서비스명을 입력합니다.\n");
		hs.append("\t\t- 또한 공통부의 모든 정보는 각 제품의 라이센스 정보에 래핑됩니다.\n");
		hs.append("\t\t예를 들면 A제품의 정보에 확인주기(check.period)정보가 없을 경우\n");
		hs.append("\t\t라이센스 검증 모듈은 공통부의 확인주기 정보를 A제품의 정보로 인식합니다.\n");
		hs.append("\t(3) 제품 라이센스 정보 추가\n");
		hs.append("\t\t- 허가된 제품에 대한 라이센스 정보를 추가합니다.\n");
		hs.append("\t(4) 제품 라이센스 정보 삭제\n");
		hs.append("\t\t- 선택된 라이센스 제품 정보를 삭제합니다.\n");
		hs.append("\t(5) 제품 라이센스 정보 편집\n");
		hs.append("\t\t- 선택된 라이센스 제품 정보를 편집합니다.\n");
		hs.append("\t(6) 미리 보기\n");
		hs.append("\t\t- 입력된 정보를 라이센스 정책 파일로 만들기 위해 미리보기를 실행합니다.\n");
		hs.append("\t(7) 라이센스 파일 생성\n");
		hs.append("\t\t- 라이센스 파일을 생성합니다.\n");
		
		INIConUtil.println(hs.toString());
		INIConUtil.printEnter(null);
	}
}
