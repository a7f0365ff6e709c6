/*
 * Builds a console panel that collects a product's license settings and writes them into a
 * LicenseInfo. The settings are grant text fields, a check period, four verification levels, three
 * lists of hosts and APIs, and validity begin and end dates. setLicenseWriter must run first: it
 * keeps the target object and makes the working copy. restoreInputs loads that copy into the
 * widgets, and goPrevious fills it back from them. handleInput checks direct-entry dates as they
 * are chosen, goMain refuses to leave the panel, and goPrevious asks before copying changed data
 * into the target and then hands navigation to the base panel.
 */
package com.lordara.license.verifier;

import com.lordara.license.KSDateFormat;
import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ConsoleSystem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

class ProductInfoPanel extends BasePanel {
	private ConsoleInputField domainInput;
	private ConsoleInputField serviceInput;
	private ConsoleInputField textInput;
	private ConsoleInputField productInfoInput;

	private SelectBox periodChoice;
	private SelectBox ipLevelChoice;
	private SelectBox validDateLevelChoice;
	private SelectBox accessLevelChoice;
	private SelectBox blockLevelChoice;

	private ListItemEditor grantIpList;
	private ListItemEditor grantApiList;
	private ListItemEditor blockApiList;

	private SelectBox beginDateChoice;
	private SelectBox endDateChoice;

	private int defaultIndex = -1;

	/**
	 * licenseWriter is the object that changes are saved into, and licenseData is the working
	 * copy; both stay null until setLicenseWriter runs, so goPrevious and restoreInputs throw
	 * NullPointerException if called before it.
	 */
	LicenseInfo licenseWriter = null;
	LicenseInfo licenseData = null;

	protected ProductInfoPanel() {
		super("제품 정보 입력 패널");

		domainInput = new ConsoleInputField("도메인명(grant.domain)",
				"!.라이센스가 허용되는 기관 또는 업체의 대표명을 입력합니다. ex:) 가나상사, xx물산, "
						+ "xx주식회사");
		serviceInput = new ConsoleInputField("서비스명(grant.service)",
				"!.제품이 동작되는 서비스명을 입력합니다. ex:) 인터넷뱅킹");
		textInput = new ConsoleInputField(
				"허용 정보 텍스트(grant.text)",
				"!.라이센스가 허용되는 정보를 입력하십시오. ex:) 입력->\"이 라이센스는 XX회사의 XX서비스에만 허용됩니다\"");
		productInfoInput = new ConsoleInputField(
				"제품 정보(grant.info)",
				"!제품이 설치되는 환경정보와 유형을 입력하십시오. \n"
						+ " ex:) Hardware/OS/Software/Lang/Type/Version "
						+ "ex:) IBMAIX/Unix/WebLogic/Java/SDK/2.2.0");

		periodChoice = new SelectBox("확인주기(check.period)",
				"!.라이센스 모듈이 동작하는 주기를 선택합니다.");
		// The order of these six items fixes the indices restoreInputs passes to setSelected
		// ("once" is 1 through "확율적 확인" at 6), so any reordering must also be made there.
		periodChoice.addList("런타임시 최초에만");
		periodChoice.addList("매번 확인");
		// 특정시간 또는 일자, 개월 경과 이후부터 확인
		// 간격 8시간마다 확인 -> "hour:8", 7일 후 확인 -> "day:7", 1개월 후부터 확인 -> "month:1"
		periodChoice.addEntry("특정시간 경과 이후", "!.시간(x)을 입력하십시오.");
		periodChoice.addEntry("특정일수 경과 이후", "!.일수(x)를 입력하십시오.");
		periodChoice.addEntry("특정달수 경과 이후", "!.달수(x)를 입력하십시오.");
		periodChoice.addEntry("확율적 확인", "!.확율(1/x)을 입력하십시오.");
		periodChoice.allowEmpty = true;
		periodChoice.addList("선택하지 않음");
		periodChoice.cancelItem = "선택하지 않음";

		ipLevelChoice = new SelectBox("호스트IP검증수준(check.ip.level)",
				"!.호스트의 IP주소 검증 수준을 선택합니다.");
		validDateLevelChoice = new SelectBox("유효기간검증수준(check.validdate.level)",
				"!.유효기간 검증 수준을 선택합니다.");
		accessLevelChoice = new SelectBox("API허용검증수준(check.access.level)",
				"!.API 허용 검증 수준을 선택합니다.");
		blockLevelChoice = new SelectBox("API차단검증수준(block.access.level)",
				"!.API 차단 검증 수준을 선택합니다.");
		// All four level boxes share the same item order because goPrevious stores the selected
		// index minus one as the level and restoreInputs selects the level plus one; for example
		// index 3 is saved as level 2 and restored to index 3.
		ipLevelChoice.addList("검증안함");
		ipLevelChoice.addList("경고메세지 출력");
		ipLevelChoice.addList("접근차단");
		ipLevelChoice.addList("선택하지 않음");
		ipLevelChoice.cancelItem = "선택하지 않음";
		validDateLevelChoice.addList("검증안함");
		validDateLevelChoice.addList("경고메세지 출력");
		validDateLevelChoice.addList("접근차단");
		validDateLevelChoice.addList("선택하지 않음");
		validDateLevelChoice.cancelItem = "선택하지 않음";
		accessLevelChoice.addList("검증안함");
		accessLevelChoice.addList("경고메세지 출력");
		accessLevelChoice.addList("접근차단");
		accessLevelChoice.addList("선택하지 않음");
		accessLevelChoice.cancelItem = "선택하지 않음";
		blockLevelChoice.addList("검증안함");
		blockLevelChoice.addList("경고메세지 출력");
		blockLevelChoice.addList("접근차단");
		blockLevelChoice.addList("선택하지 않음");
		blockLevelChoice.cancelItem = "선택하지 않음";

		grantIpList = new ListItemEditor("접근 허용 호스트 목록(grant.ipaddress)",
				"!.라이센스를 허용할 호스트의 IP주소를 입력합니다.");
		grantApiList = new ListItemEditor(
				"접근 허용 API(grant.access)",
				"!.허용할 API를 입력합니다. ex:) com.lordara.Test{func1|func2} 함수구분자 -> \"|\"");
		blockApiList = new ListItemEditor(
				"접근 차단 API(block.access)",
				"!.차단할 API를 입력합니다. ex:) com.lordara.Test{func1|func2} 함수구분자 -> \"|\"");

		KSDateFormat dayFormatter = new KSDateFormat("yyyy.MM.dd");
		Calendar today = Calendar.getInstance();
		// week is seven days before now and only builds the label of the second begin item;
		// goPrevious recomputes that date from the current time when saving.
		Calendar week = Calendar.getInstance();
		week.add(Calendar.DAY_OF_YEAR, -7);
		beginDateChoice = new SelectBox("유효기간 시작일(validdate.begin)",
				"!.이 제품의 라이센스 유효기간 시작일을 선택합니다.");
		beginDateChoice.addList("현재 날짜(" + dayFormatter.format(today.getTime())
				+ ")");
		beginDateChoice.addList("1주일 이전(" + dayFormatter.format(week.getTime())
				+ ")");
		beginDateChoice.addEntry("직접입력(yyyyMMdd)",
				"!.yyyyMMdd 형식으로 입력하여 주십시오.");
		beginDateChoice.addList("선택하지 않음");
		beginDateChoice.cancelItem ="선택하지 않음";
		beginDateChoice.allowEmpty = true;

		int i = 1;
		endDateChoice = new SelectBox("유효기간 만료일(validdate.end)",
				"!.이 제품의 라이센스 유효기간 만료일을 선택합니다.");
		// today is advanced in place on each pass, so item i shows the date i years ahead of the
		// moment the panel was built.
		for (; i <= 5; i++) {
			today.add(Calendar.YEAR, 1);
			endDateChoice.addList(i + "년 ("
					+ dayFormatter.format(today.getTime()) + ")");
		}
		// goPrevious identifies this entry by index 6, so it has to stay directly after the five
		// year items.
		endDateChoice.addEntry("직접입력(yyyyMMdd)",
				"!.yyyyMMdd 형식으로 입력하여 주십시오.");
		endDateChoice.addList("선택하지 않음");
		endDateChoice.cancelItem ="선택하지 않음";
		endDateChoice.allowEmpty = true;

		addComponent(domainInput);
		addComponent(serviceInput);
		addComponent(textInput);
		addComponent(productInfoInput);
		addComponent(periodChoice);
		addComponent(ipLevelChoice);
		addComponent(validDateLevelChoice);
		addComponent(accessLevelChoice);
		addComponent(blockLevelChoice);
		addComponent(grantIpList);
		addComponent(grantApiList);
		addComponent(blockApiList);
		addComponent(beginDateChoice);
		addComponent(endDateChoice);

		// Only these three boxes report to handleInput; edits to the other components are read
		// only when goPrevious runs.
		periodChoice.addActionListener(this);
		beginDateChoice.addActionListener(this);
		endDateChoice.addActionListener(this);
	}

	@Override
	public final void goMain(ConsoleSystem system) {
		// Leaving for the main menu is blocked here: the user sees the message and presses Enter,
		// and nothing is saved or moved.
		String msg = "현재 작업패널에서는 메인메뉴로 이동할 수 없습니다.";
		try {
			// A failure writing to the console is rethrown as an unchecked exception instead of
			// being swallowed.
			ConsoleHelper.output.println(msg);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
		ConsoleHelper.pressEnter(null);

		return;
	}

	@Override
	public final void goPrevious(ConsoleSystem system) {
		// Every widget is copied into licenseData before the comparison with licenseWriter, so the
		// comparison sees the full current state of the panel.
		licenseData.setGrantDomain(domainInput.getInput());
		licenseData.setGrantService(serviceInput.getInput());
		licenseData.setGrantText(textInput.getInput());
		licenseData.setGrantInfo(productInfoInput.getInput());

		String periodVal = null;
		// Labels are matched exactly, and a null selection or the cancel item leaves periodVal
		// null. For entry items the typed value is appended, so "특정일수 경과 이후" with 7 typed gives
		// "day:7".
		String selectedLabel = periodChoice.getSelected();
		if (selectedLabel == null) {
			periodVal = null;
		} else if (selectedLabel.equals("런타임시 최초에만")) {
			periodVal = "once";
		} else if (selectedLabel.equals("매번 확인")) {
			periodVal = "everytime";
		} else if (selectedLabel.equals("특정시간 경과 이후")) {
			periodVal = "hour:"
					+ periodChoice.getInputValue(periodChoice.getSelected());
		} else if (selectedLabel.equals("특정일수 경과 이후")) {
			periodVal = "day:"
					+ periodChoice.getInputValue(periodChoice.getSelected());
		} else if (selectedLabel.equals("특정달수 경과 이후")) {
			periodVal = "month:"
					+ periodChoice.getInputValue(periodChoice.getSelected());
		} else if (selectedLabel.equals("확율적 확인")) {
			periodVal = "prob:"
					+ periodChoice.getInputValue(periodChoice.getSelected());
		}

		licenseData.setCheckPeriod(periodVal);
		// A selected index of -1 means nothing was chosen and is stored as level -1; any other
		// index is stored minus one.
		if (ipLevelChoice.getSelectedIndex() != -1)
			licenseData.setCheckIpLevel(ipLevelChoice.getSelectedIndex() - 1);
		else
			licenseData.setCheckIpLevel(-1);

		if (validDateLevelChoice.getSelectedIndex() != -1)
			licenseData
					.setCheckValidDateLevel(validDateLevelChoice
							.getSelectedIndex() - 1);
		else
			licenseData.setCheckValidDateLevel(-1);

		if (accessLevelChoice.getSelectedIndex() != -1)
			licenseData.setCheckAccessLevel(accessLevelChoice
					.getSelectedIndex() - 1);
		else
			licenseData.setCheckAccessLevel(-1);

		if (blockLevelChoice.getSelectedIndex() != -1)
			licenseData.setBlockAccessLevel(blockLevelChoice
					.getSelectedIndex() - 1);
		else
			licenseData.setBlockAccessLevel(-1);

		// An empty editor clears the field instead of storing an empty list, and a non-empty one
		// hands over its own items list cast to ArrayList.
		if (grantIpList.items.size() > 0)
			licenseData.setGrantIpAddresses((ArrayList) grantIpList.items);
		else
			licenseData.clearGrantIpAddresses();

		if (grantApiList.items.size() > 0)
			licenseData.setGrantAccess((ArrayList) grantApiList.items);
		else
			licenseData.clearGrantAccess();

		if (blockApiList.items.size() > 0)
			licenseData.setBlockAccess((ArrayList) blockApiList.items);
		else
			licenseData.clearBlockAccess();

		// Begin choices are matched by label prefix because the labels carry the date shown at
		// construction. The relative choices are recomputed from the current time here. A custom
		// value that fails to parse is only printed, and a label matching no prefix also leaves
		// the begin date from the copy unchanged.
		if (beginDateChoice.getSelectedIndex() != -1) {
			String beginSelect = beginDateChoice.getSelected();
			Calendar today = Calendar.getInstance();
			if (beginSelect != null && beginSelect.startsWith("현재 날짜")) {
				licenseData.setValidBegin(today.getTime());
			} else if (beginSelect != null && beginSelect.startsWith("1주일 이전")) {
				today.add(Calendar.DAY_OF_YEAR, -7);
				licenseData.setValidBegin(today.getTime());
			} else if (beginSelect != null && beginSelect.startsWith("직접입력")) {
				String beginCustom = beginDateChoice
						.getInputValue(beginDateChoice.getSelected());
				KSDateFormat formatter = new KSDateFormat("yyyyMMdd");
				try {
					Date beginDate = formatter.parse(beginCustom);
					licenseData.setValidBegin(beginDate);
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		} else
			licenseData.setValidBegin((Date) null);

		// Indices 1 to 5 add that many years to the current date, and index 6 is the custom entry;
		// any other index, or a custom value that fails to parse, leaves the end date from the
		// copy unchanged.
		if (endDateChoice.getSelectedIndex() != -1) {
			int endSelect = endDateChoice.getSelectedIndex();
			Calendar endCalendar = null;
			if (endSelect > 0 && endSelect <= 5) {
				endCalendar = Calendar.getInstance();
				endCalendar.add(Calendar.YEAR, endSelect);
				licenseData.setValidEnd(endCalendar.getTime());
			} else if (endSelect == 6) {
				String endCustom = endDateChoice
						.getInputValue(endDateChoice.getSelected());
				KSDateFormat formatter = new KSDateFormat("yyyyMMdd");
				try {
					Date endDate = formatter.parse(endCustom);
					licenseData.setValidEnd(endDate);
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		} else
			licenseData.setValidEnd((Date) null);

		// The save prompt appears only when the working copy differs from the target. On yes the
		// target takes the copy's values and its text form is printed; on no licenseWriter keeps
		// its old values.
		if (!licenseWriter.equals(licenseData)) {
			String msg = "입력된 정보를 저장합니까?";
			if (ConsoleHelper.confirmYesNo(msg)) {
				licenseWriter.copyFrom(licenseData);
				String licString = licenseWriter.toString();
				try {
					ConsoleHelper.output.println(licString);
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException(e.toString());
				}
				ConsoleHelper.pressEnter(null);
			}
		}

		// Navigation back happens in every case, whether or not anything was saved.
		super.goPrevious(system);
		return;
	}

	// the panel edits a copy of the product (licenseData); P saves it into the product
	final void setLicenseWriter(LicenseInfo info) {
		licenseWriter = info;
		licenseData = info.copy();
	}

	final void restoreInputs() {
		// Reverses the mapping in goPrevious so that a value saved from the widgets comes back
		// into the same widgets.
		domainInput.setInput(licenseData.getGrantDomain());
		serviceInput.setInput(licenseData.getGrantService());
		textInput.setInput(licenseData.getGrantText());
		productInfoInput.setInput(licenseData.getGrantInfo());

		// The stored period string is mapped back by prefix, and the part after the colon is put
		// into inputValues under the entry's label. For example "hour:8" selects index 3 and
		// stores "8" under "특정시간 경과 이후". A string matching none of the cases selects nothing.
		String checkPeriod = licenseData.getCheckPeriod();
		if (checkPeriod != null) {
			if (checkPeriod.equals("once")) {
				periodChoice.setSelected(1);
			} else if (checkPeriod.equals("everytime")) {
				periodChoice.setSelected(2);
			} else if (checkPeriod.startsWith("hour:")) {
				periodChoice.setSelected(3);
				periodChoice.inputValues.put("특정시간 경과 이후",
						checkPeriod.substring("hour:".length()));
			} else if (checkPeriod.startsWith("day:")) {
				periodChoice.setSelected(4);
				periodChoice.inputValues.put("특정일수 경과 이후",
						checkPeriod.substring("day:".length()));
			} else if (checkPeriod.startsWith("month:")) {
				periodChoice.setSelected(5);
				periodChoice.inputValues.put("특정달수 경과 이후",
						checkPeriod.substring("month:".length()));
			} else if (checkPeriod.startsWith("prob:")) {
				periodChoice.setSelected(6);
				periodChoice.inputValues.put("확율적 확인", checkPeriod
						.substring("prob:".length()));
			}
		}
		// A level of -1 leaves the box untouched, mirroring how goPrevious stores an unselected
		// box.
		if (licenseData.getCheckIpLevel() != -1)
			ipLevelChoice.setSelected(licenseData.getCheckIpLevel() + 1);

		if (licenseData.getCheckValidDateLevel() != -1)
			validDateLevelChoice.setSelected(licenseData
					.getCheckValidDateLevel() + 1);

		if (licenseData.getCheckAccessLevel() != -1)
			accessLevelChoice.setSelected(licenseData.getCheckAccessLevel() + 1);

		if (licenseData.getBlockAccessLevel() != -1)
			blockLevelChoice.setSelected(licenseData.getBlockAccessLevel() + 1);

		// Null lists leave the editors as they are rather than emptying them.
		if (licenseData.getGrantIpAddresses() != null)
			grantIpList.setItems(licenseData.getGrantIpAddresses());

		if (licenseData.getGrantAccess() != null)
			grantApiList.setItems(licenseData.getGrantAccess());

		if (licenseData.getBlockAccess() != null)
			blockApiList.setItems(licenseData.getBlockAccess());

		// Any stored date comes back as the direct-input entry with yyyyMMdd text. A begin date
		// saved from the "today" item therefore reappears as that fixed date, not as the relative
		// item.
		if (licenseData.getValidBegin() != null) {
			KSDateFormat formatter = new KSDateFormat("yyyyMMdd");
			beginDateChoice.setSelected("직접입력(yyyyMMdd)");
			beginDateChoice.inputValues.put("직접입력(yyyyMMdd)",
					formatter.format(licenseData.getValidBegin()));
		}
		if (licenseData.getValidEnd() != null) {
			KSDateFormat formatter = new KSDateFormat("yyyyMMdd");
			endDateChoice.setSelected("직접입력(yyyyMMdd)");
			endDateChoice.inputValues.put("직접입력(yyyyMMdd)",
					formatter.format(licenseData.getValidEnd()));
		}

		return;
	}

	@Override
	public final void handleInput(ActionEvent e) {
		// SelectBox 선택 시 직접입력선택 이후 값입력 창이 입력 결과값.
		Object source = e.getSource();
		// Period values are accepted unchecked, so a non-numeric count passes straight into the
		// stored string.
		if (source.equals(periodChoice)) {
			// 확인주기 입력값은 따로 검증하지 않는다.
			return;
		} else if (source.equals(beginDateChoice)) {
			// Only the direct-input entry is checked: the text carried by the event must parse as
			// yyyyMMdd. Otherwise the format hint is shown and the selection is reset with
			// setSelected(-1), and goPrevious stores null for a box whose selected index is -1.
			String selectedItem = beginDateChoice.getSelected();
			if (selectedItem != null && selectedItem.equals("직접입력(yyyyMMdd)")) {
				String inputDate = e.getInput();
				KSDateFormat formatter = new KSDateFormat("yyyyMMdd");
				try {
					formatter.parse(inputDate);
				} catch (Exception pe) {
					String msg = "입력은 yyyyMMdd(ex:2005년 5월 22일 -> \"20050522\") 양식을 맞춰 입력하십시오.";
					try {
						ConsoleHelper.output.println(msg);
					} catch (Exception exx) {
						exx.printStackTrace();
						throw new RuntimeException(exx.toString());
					}
					ConsoleHelper.pressEnter(null);
					beginDateChoice.setSelected(-1);
				}
			}
			return;
		} else if (source.equals(endDateChoice)) {
			// Same check as for the begin date, so a bad end date is reset before goPrevious can
			// read it.
			String selectedItem = endDateChoice.getSelected();
			if (selectedItem != null && selectedItem.equals("직접입력(yyyyMMdd)")) {
				String inputDate = e.getInput();
				KSDateFormat formatter = new KSDateFormat("yyyyMMdd");
				try {
					formatter.parse(inputDate);
				} catch (Exception pe) {
					String msg = "입력은 yyyyMMdd(ex:2005년 5월 22일 -> \"20050522\") 양식을 맞춰 입력하십시오.";
					try {
						ConsoleHelper.output.println(msg);
					} catch (Exception exx) {
						exx.printStackTrace();
						throw new RuntimeException(exx.toString());
					}
					ConsoleHelper.pressEnter(null);
					endDateChoice.setSelected(-1);
				}
			}
			return;
		}
	}
}
