/*
 * Runs a console panel for building, loading, previewing and writing license policy files, keeping
 * the entries being edited in the products list. handleInput branches on which of the seven
 * registered components fired. The file selector either clears the list or reloads it from disk.
 * The menu items open a ProductInfoPanel on one entry or remove one. The preview shows either a
 * merged view or the raw text, and the create item signs the list and saves it. An entry whose
 * product is "COMMON" holds shared settings, which the preview merges into every other entry and
 * writeProducts moves to the front.
 */
package com.lordara.license.verifier;

import com.lordara.license.KSDateFormat;
import com.lordara.license.LicenseException;
import com.lordara.license.LicenseFileLoader;
import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.Menu;
import com.lordara.license.crypto.CryptoException;
import com.lordara.license.crypto.CryptoService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

class LicenseFileManager extends BasePanel {
	/**
	 * Product templates from LicenseValidator.loadProducts, shared by every instance and loaded on
	 * the first add-product request. A null result is not cached, so the load is retried on the
	 * next request.
	 */
	private static ArrayList cachedProducts = null;

	/**
	 * Package-visible so other code can reach it. Its inputValues map also carries the opened file
	 * path from the open step to the stream-opening step.
	 */
	SelectBox fileList;
	private Menu commonMenu;
	private Menu addProductMenu;
	private Menu deleteProductMenu;
	private Menu editProductMenu;
	private SelectBox previewList;
	Menu createFileMenu;

	/**
	 * Entries edited in place by ProductInfoPanel. Loading a file replaces the list object rather
	 * than clearing it.
	 */
	private ArrayList products = new ArrayList();

	protected LicenseFileManager() {
		super("라이센스 파일 관리");

		// Option 1 starts a new file and option 2 opens one. The addEntry prompt asks for a file
		// name and falls back to a default when nothing is typed.
		this.fileList = new SelectBox("라이센스 파일");
		this.fileList.addList("새 파일");
		this.fileList.addEntry("파일 열기", "!.파일 이름 입력(입력이 없을 경우 \"examplecorp.lic\"로 지정됨)");
		this.fileList.setSelectLoop(false);

		this.commonMenu = new Menu("공통부 입력");
		this.addProductMenu = new Menu("제품 라이센스 정보 추가");
		this.deleteProductMenu = new Menu("제품 라이센스 정보 삭제");
		this.editProductMenu = new Menu("제품 라이센스 정보 편집");
		this.previewList = new SelectBox("미리 보기");
		this.previewList.addList("실제처리정책");
		this.previewList.addList("저장될원문");
		this.previewList.setValuePrint(false);
		this.createFileMenu = new Menu("라이센스 파일 생성");

		// Components are registered in menu order, which fixes the selected-index numbers that
		// handleInput tests for the file and preview selectors.
		addComponent(this.fileList);
		addComponent(this.commonMenu);
		addComponent(this.addProductMenu);
		addComponent(this.deleteProductMenu);
		addComponent(this.editProductMenu);
		addComponent(this.previewList);
		addComponent(this.createFileMenu);

		this.fileList.addActionListener(this);
		this.commonMenu.addActionListener(this);
		this.addProductMenu.addActionListener(this);
		this.deleteProductMenu.addActionListener(this);
		this.editProductMenu.addActionListener(this);
		this.previewList.addActionListener(this);
		this.createFileMenu.addActionListener(this);
	}

	@Override
	public final void handleInput(ActionEvent ae) {
		Object entry = ae.getSource();

		if (entry.equals(this.fileList)) {
			// Selected indices here are 1-based, so 1 is the new-file option: starting a new file
			// just empties the current entries.
			if (this.fileList.getSelectedIndex() == 1) {
				this.products.clear();
			} else if (this.fileList.getSelectedIndex() == 2) {
				String value = null;
				InputStream in = null;

				value = ae.getInput();
				// A blank entry is replaced by the default file name, resolved against the working
				// directory.
				if (value.trim().equals(""))
					value = "examplecorp.lic";

				File licFile = new File(value);
				if (!licFile.isFile()) {
					// Clearing the selection when the file is missing or the user declines leaves
					// no open file recorded.
					this.fileList.setSelected(-1);
					ConsoleHelper.pressEnter(licFile.getAbsolutePath() + " 는 존재하지 않습니다. Enter키를 입력하십시오.");
					return;
				}

				final String licFile_final = "불러올 파일 : " + licFile.getAbsolutePath();
				ConsoleHelper.safeOutputnChkResult(licFile_final, true);
				if (!ConsoleHelper.confirmYesNo("이전에 작업한 정보는 모두 취소됩니다. 계속하여 파일을 읽습니까?")) {
					this.fileList.setSelected(-1);
					return;
				}

				// The absolute path is stored as this option's input; the lookup through
				// inputValues below reads it back by the selected option's name.
				this.fileList.addInput(licFile.getAbsolutePath());

				try {
					if (this.fileList == null) {
						throw new LicenseException(LicenseException.INVALID_PRODUCT);
					}

					// Find the input stream.
					String optionName = this.fileList.getSelected();
					String name = optionName == null ? null : (String) fileList.inputValues.get(optionName);
					if (name != null) {
						in = new FileInputStream(name);
					}

					if (in == null) {
						throw new LicenseException(LicenseException.INVALID_LICENSEFILE);
					}

					// Perform loading.
					LicenseFileLoader loader = new LicenseFileLoader();
					// A load failure does not stop reading. An invalid signature and any other
					// verification error each get their own yes/no prompt, and continuing still
					// parses whatever content the loader holds.
					try {
						loader.load(in);
					} catch (LicenseException le) {
						le.printStackTrace();

						if (le.getErrorCode() == LicenseException.INVALID_SIGN) {
							if (!ConsoleHelper.confirmYesNo("전자서명이 올바르지 않습니다. 계속 읽으시겠습니까?")) {
								return;
							}
						} else {
							le.printStackTrace();
							if (!ConsoleHelper.confirmYesNo("라이센스 검증 오류가 발생하였습니다. 계속 읽으시겠습니까?")) {
								return;
							}
						}
					}

					// Store the loaded data as the object state.
					ConsoleHelper helper = new ConsoleHelper();

					// Replaces all current entries with those parsed from the loaded text.
					this.products = helper.parseLicenses(loader.getContent().toString());

					final String msg = "정상적으로 정보를 읽어들였습니다";

					ConsoleHelper.safeOutputnChkResult(msg, true);
					ConsoleHelper.pressEnter(null);
				} catch (Exception e) {
					e.printStackTrace();
					if (this.fileList != null)
						this.fileList.setSelected(-1);
					this.products = new ArrayList();
				} finally {
					try {
						if (in != null)
							in.close();
					} catch (Exception e) {
					}
				}
			}
		} else if (entry.equals(this.commonMenu)) {
			// trying to get common license file
			LicenseInfo info = null;
			// No break, so if several COMMON entries exist, the last one is edited.
			for (int i = 0; i < this.products.size(); i++) {
				LicenseInfo temp = (LicenseInfo) this.products.get(i);
				if (temp.getProduct().equals("COMMON"))
					info = temp;
			}
			// The common entry is appended before the panel opens, so it stays in the list even if
			// nothing is entered.
			if (info == null) {
				info = new LicenseInfo("COMMON");
				this.products.add(info);
			}
			// calling ProductInfoPanel with license info
			ProductInfoPanel panel = (ProductInfoPanel) createPanel(ProductInfoPanel.class);
			if (panel != null) {
				panel.setLicenseWriter(info);
				panel.restoreInputs();
				ae.getSystem().setPanel(panel);
			}
		} else if (entry.equals(this.addProductMenu)) {
			LicenseInfo info = null;
			if (cachedProducts == null) {
				cachedProducts = LicenseValidator.loadProducts();
				if (cachedProducts == null) {
					ConsoleHelper.pressEnter("표현할 제품정보가 없습니다");
					return;
				}
			}
			// One extra slot holds the manual-entry choice. With 3 templates the array has length
			// 4, indices 0–2 map to templates and 3 prompts for a name.
			String[] productNames = new String[cachedProducts.size() + 1];
			for (int i = 0; i < cachedProducts.size(); i++) {
				info = (LicenseInfo) cachedProducts.get(i);
				productNames[i] = info.getProduct();
			}
			productNames[productNames.length - 1] = "(제품명 직접입력)";
			ConsoleHelper.safeOutputnChkResult("추가할 제품을 선택하십시오", true);
			int idx = ConsoleHelper.chooseOption(productNames);
			if (idx == -1)
				return;
			if (idx >= productNames.length - 1) {
				String input = ConsoleHelper.promptLine("제품명 입력 : ");
				if (input == null || input.trim().equals(""))
					return;
				info = new LicenseInfo(input);
			} else {
				// Copied so that editing the new entry leaves the cached template unchanged for
				// later adds.
				info = ((LicenseInfo) cachedProducts.get(idx)).copy();
			}
			this.products.add(info);
			// calling ProductInfoPanel with license info
			ProductInfoPanel panel = (ProductInfoPanel) createPanel(ProductInfoPanel.class);
			if (panel != null) {
				panel.setLicenseWriter(info);
				panel.restoreInputs();
				ae.getSystem().setPanel(panel);
			}
		} else if (entry.equals(this.deleteProductMenu)) {
			// selectProductIndex returns -1 when there is nothing to choose, and that case is
			// skipped here.
			int idx = this.selectProductIndex();
			if (idx != -1) {
				LicenseInfo info = (LicenseInfo) this.products.get(idx);
				// The common entry cannot be deleted, so the shared settings stay in place.
				if (info.getProduct().equals("COMMON")) {
					ConsoleHelper.safeOutputnChkResult("공통부는 삭제할 수 없습니다", true);
					ConsoleHelper.pressEnter(null);
					return;
				}
				String name = info.getProduct()
						+ (info.getGrantService() != null ? " : " + info.getGrantService() : "");
				ConsoleHelper.safeOutputnChkResult(info.toString(), true);
				if (ConsoleHelper.confirmYesNo("위 의 제품정보(" + name + ")를 삭제합니까")) {
					this.products.remove(idx);
				}
			}
		} else if (entry.equals(this.editProductMenu)) {
			int idx = this.selectProductIndex();
			if (idx != -1) {
				LicenseInfo info = (LicenseInfo) this.products.get(idx);
				// The common entry is edited only through the common-input menu, so this path just
				// shows a hint.
				if (info.getProduct().equals("COMMON")) {
					ConsoleHelper.safeOutputnChkResult("\"메뉴의 \"공통부 입력\"을 선택하십시오.", true);
					ConsoleHelper.pressEnter(null);
					return;
				}
				ProductInfoPanel panel = (ProductInfoPanel) createPanel(ProductInfoPanel.class);
				if (panel != null) {
					panel.setLicenseWriter(info);
					panel.restoreInputs();
					ae.getSystem().setPanel(panel);
				}
			}
		} else if (entry.equals(this.previewList)) {
			if (!this.hasProducts())
				return;

			int idx = this.previewList.getSelectedIndex();
			if (idx == -1)
				return;

			StringBuffer text = new StringBuffer();
			// Option 1 shows the effective policy. The domain is taken from the first entry in the
			// list.
			if (idx == 1) {
				text.append("\n * 도메인 : ").append(((LicenseInfo) this.products.get(0)).getGrantDomain());
				text.append("\n * 라이센스 제품 목록 : ");
				ArrayList copies = new ArrayList();

				// copy products
				for (int i = 0; i < this.products.size(); i++) {
					// Works on copies, so merging common values for display does not change the
					// stored entries.
					LicenseInfo info = ((LicenseInfo) this.products.get(i)).copy();

					copies.add(info);
				}

				// try to get common info from list
				LicenseInfo common = null;
				for (int i = 0; i < copies.size(); i++) {
					LicenseInfo target = (LicenseInfo) copies.get(i);
					if (target.getProduct().equals("COMMON")) {
						common = target;
						break;
					}
				}
				if (common == null) {
					ConsoleHelper.pressEnter("공통부를 입력하여 주시기 바랍니다");
					return;
				} else {
					// merge with common
					for (int i = 0; i < copies.size(); i++) {
						LicenseInfo target = (LicenseInfo) copies.get(i);
						if (!target.getProduct().equals("COMMON")) {
							// Each non-common copy is merged with the common entry before the
							// common entry is dropped from the view.
							target.merge(common);
						}
					}
					// remove common from view's list
					copies.remove(common);

				}

				// make readable text
				for (int i = 0; i < copies.size(); i++) {
					LicenseInfo view = (LicenseInfo) copies.get(i);
					text.append("\n\t-").append(view.getProduct()).append(" : ").append(view.getGrantService());

					ArrayList ips = (ArrayList) view.getGrantIpAddresses();
					// Level 0 or a null address list prints "no check", 1 prints a warning level
					// and 2 prints a blocking level. Any other value prints no level line.
					if (ips == null || view.getCheckIpLevel() == 0) {
						text.append("\n\t\t-IP 검증 수준 : ").append("검증안함");
					} else if (view.getCheckIpLevel() == 1) {
						text.append("\n\t\t-IP 검증 수준 : ").append("경고출력");
					} else if (view.getCheckIpLevel() == 2) {
						text.append("\n\t\t-IP 검증 수준 : ").append("차단");
					}

					if (ips != null)
						for (int j = 0; j < ips.size(); j++) {
							text.append("\n\t\t\t-허용호스트IP : ").append(ips.get(j));
						}

					ArrayList grants = (ArrayList) view.getGrantAccess();
					// Unlike the IP branch, any level of 0 or below counts as no check here and in
					// the block branch.
					if (grants == null || view.getCheckAccessLevel() <= 0) {
						text.append("\n\t\t-API 허용 수준 : ").append("검증안함");
					} else if (view.getCheckAccessLevel() == 1) {
						text.append("\n\t\t-API 허용 수준 : ").append("경고출력");
					} else if (view.getCheckAccessLevel() == 2) {
						text.append("\n\t\t-API 허용 수준 : ").append("차단");
					}

					if (grants != null)
						for (int j = 0; j < grants.size(); j++) {
							text.append("\n\t\t\t-허용 API : ").append(grants.get(j));
						}


					ArrayList blocks = (ArrayList) view.getBlockAccess();
					if (blocks == null || view.getBlockAccessLevel() <= 0) {
						text.append("\n\t\t-API 차단 수준 : ").append("검증안함");
					} else if (view.getBlockAccessLevel() == 1) {
						text.append("\n\t\t-API 차단 수준 : ").append("경고출력");
					} else if (view.getBlockAccessLevel() == 2) {
						text.append("\n\t\t-API 차단 수준 : ").append("차단");
					}

					if (blocks != null)
						for (int j = 0; j < blocks.size(); j++) {
							text.append("\n\t\t\t-차단 API : ").append(blocks.get(j));
						}

					// The validity check counts as off unless both dates are set, and the dates
					// themselves print only when both exist.
					if ((view.getValidBegin() == null) || (view.getValidEnd() == null) || (view.getCheckValidDateLevel() == 0)) {
						// Check none
						text.append("\n\t\t-유효기간 검증 수준 : ").append("검증안함");
					} else if (view.getCheckValidDateLevel() == 1) {
						// Check warning
						text.append("\n\t\t-유효기간 검증 수준 : ").append("경고출력");
					} else if (view.getCheckValidDateLevel() == 2) {
						// Check block
						text.append("\n\t\t-유효기간 검증 수준 : ").append("차단");
					}

					if ((view.getValidBegin() != null) && (view.getValidEnd() != null)) {
						// Dates print as year.month.day, for example 2020.01.31.
						KSDateFormat gmt = new KSDateFormat("yyyy.MM.dd");
						text.append("\n\t\t\t-유효기간 시작일 : ").append(gmt.format(view.getValidBegin()));
						text.append("\n\t\t\t-유효기간 만료일 : ").append(gmt.format(view.getValidEnd()));
					}
				}
			} else if (idx == 2) {
				for (int i = 0; i < this.products.size(); i++) {
					text.append(this.products.get(i).toString());
				}
			}
			ConsoleHelper.safeOutputnChkResult(text.toString(), true);
			ConsoleHelper.pressEnter(null);
		} else if (entry.equals(this.createFileMenu)) {
			if (!this.hasProducts())
				return;

			// A fresh challenge is shown to the user, who must answer with a secret. Both are
			// passed to writeProducts, and any failure there is reported as an invalid code before
			// the file is written.
			final long challenge = CryptoService.generateChall();

			final String chall = "Challenge : " + challenge;
			ConsoleHelper.safeOutputnChkResult(chall, true);

			final String secret = ConsoleHelper.promptLine("H.SECRET").trim();

			ByteArrayOutputStream content = new ByteArrayOutputStream();
			try {
				// The signed bytes go into an in-memory buffer first. Reordering the list and
				// stamping dates happen here, before validation, and persist even if saving is
				// abandoned later.
				writeProducts(challenge, secret, content);
			} catch (Exception ex) {
				final String msg = "Invalid code";
				ConsoleHelper.safeOutputnChkResult(msg, true);

				ConsoleHelper.pressEnter(null);
				return;
			}

			LicenseValidator validator = new LicenseValidator(this.products, ae.getSystem().getOutputHandle());

			// Missing common input and conflicts stop creation outright. validateAll only warns,
			// and the user can choose to go on.
			if (!validator.checkCommonInput()) {
				ConsoleHelper.pressEnter(null);
				return;
			}
			if (!validator.checkConflicts()) {
				ConsoleHelper.pressEnter(null);
				return;
			}

			// validating related values...
			if (!validator.validateAll()) {
				if (!ConsoleHelper.confirmYesNo("입력 오류를 무시하고 계속하시겠습니까?"))
					return;
			}

			String filepath = ConsoleHelper.promptLine("저장할 파일 경로 및 이름");
			// A blank path falls back to the same default file name used when opening.
			if (filepath.trim().equals(""))
				filepath = "examplecorp.lic";

			File outputFile = new File(filepath);
			FileOutputStream os = null;
			if (!ConsoleHelper.confirmYesNo(outputFile.getAbsolutePath() + " 으로 저장합니다. 계속하시겠습니까?"))
				return;
			try {
				os = new FileOutputStream(outputFile);
				// The whole signed buffer is written in one call, and the file is only opened
				// after the user confirms the path.
				os.write(content.toByteArray());
				os.flush();

				final String msg = "정상 처리 되었습니다.";
				ConsoleHelper.safeOutputnChkResult(msg, true);
				ConsoleHelper.pressEnter(null);
			} catch (Exception e) {
				try {
					if (os != null)
						os.close();
				} catch (Exception e1) {
				}

				e.printStackTrace();
				ConsoleHelper.pressEnter(null);
			} finally {
				try {
					if (os != null)
						os.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Reports an empty list to the user and waits for Enter before returning false, so callers can
	 * just return.
	 */
	private boolean hasProducts() {
		if (this.products.size() == 0) {
			ConsoleHelper.safeOutputnChkResult("맵핑되어 있는 정보가 없습니다.", true);
			ConsoleHelper.pressEnter(null);
			return false;
		}
		return true;
	}

	/**
	 * Labels each entry as its product name, followed by " : " and the grant service when one is
	 * set. Returns chooseOption's index into products, or -1 when the list is empty.
	 */
	private int selectProductIndex() {
		if (!hasProducts())
			return -1;
		String[] entries = new String[this.products.size()];
		for (int i = 0; i < this.products.size(); i++) {
			LicenseInfo info = (LicenseInfo) this.products.get(i);
			String name = info.getProduct();
			if (info.getGrantService() != null)
				name += " : " + info.getGrantService();
			entries[i] = name;
		}
		return ConsoleHelper.chooseOption(entries);
	}

	/**
	 * Moves the COMMON entry to index 0 and date-stamps it. The issue start date is set on first
	 * write, and the end date is set to now on later writes. Each entry's toString is then joined,
	 * each followed by "!\n", and the result is handed to LicenseWriter to sign into os.
	 */
	private void writeProducts(long chall, String secret, ByteArrayOutputStream os) throws CryptoException, IOException {
		// Make common as first object
		for (int i = 0; i < this.products.size(); i++) {
			LicenseInfo info = (LicenseInfo) this.products.get(i);
			if (info.getProduct().equals("COMMON")) {
				this.products.remove(info);
				this.products.add(0, info);

				// set current date into time setting
				Date now = new Date();
				if (info.getIssueStartDate() == null)
					info.setIssueStartDate(now);
				else
					info.setIssueEndDate(now);
			}
		}

		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < this.products.size(); i++) {
			buf.append(this.products.get(i).toString());
			buf.append("!\n");
		}

		LicenseWriter writer = new LicenseWriter(buf.toString());
		writer.writeLicense(chall, secret, os);
	}

	@Override
	public final void showHelp() {
		StringBuffer buf = new StringBuffer();
		buf.append("\n\n\n");
		buf.append("\t(!) 데이터 입력 방법\n");
		buf.append("\t\t- .\n");
		buf.append("\t(1) 라이센스 파일\n");
		buf.append("\t\t- '새 파일', '파일 열기' 을 선택합니다.\n");
		buf.append("\t\t- 특정 위치에 존재하는 라이센스파일을 생성(편집)합니다.\n");
		buf.append("\t(2) 공통부 입력\n");
		buf.append("\t\t- 라이센스 정책 파일의 공통부를 편집합니다.\n");
		buf.append("\t\t- 대상이 되는 업체 또는 기관의 도메인명과 서비스명을 입력합니다.\n");
		buf.append("\t\t- 또한 공통부의 모든 정보는 각 제품의 라이센스 정보에 래핑됩니다.\n");
		buf.append("\t\t예를 들면 A제품의 정보에 확인주기(check.period)정보가 없을 경우\n");
		buf.append("\t\t라이센스 검증 모듈은 공통부의 확인주기 정보를 A제품의 정보로 인식합니다.\n");
		buf.append("\t(3) 제품 라이센스 정보 추가\n");
		buf.append("\t\t- 허가된 제품에 대한 라이센스 정보를 추가합니다.\n");
		buf.append("\t(4) 제품 라이센스 정보 삭제\n");
		buf.append("\t\t- 선택된 라이센스 제품 정보를 삭제합니다.\n");
		buf.append("\t(5) 제품 라이센스 정보 편집\n");
		buf.append("\t\t- 선택된 라이센스 제품 정보를 편집합니다.\n");
		buf.append("\t(6) 미리 보기\n");
		buf.append("\t\t- 입력된 정보를 라이센스 정책 파일로 만들기 위해 미리보기를 실행합니다.\n");
		buf.append("\t(7) 라이센스 파일 생성\n");
		buf.append("\t\t- 라이센스 파일을 생성합니다.\n");
		ConsoleHelper.safeOutputnChkResult(buf.toString(), true);
		ConsoleHelper.pressEnter(null);
	}
}
