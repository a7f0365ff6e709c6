/*
 * Console form for editing one product's license settings. setWorking takes a product, keeps a
 * working copy and fills the inputs from it. On leaving through movePrevious, the inputs are
 * written back into the copy, and if the copy differs and the user confirms, it is copied onto the
 * original. The period, the check levels and the validity dates are translated in both directions
 * between list selections and the product's string, integer and Date fields. childAction checks
 * typed dates as they are entered, and moving to the main menu is refused.
 */
package com.lordara.license.v2x;

import com.lordara.license.KSDateFormat;
import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ConsoleSystem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

class ProductPanel extends INIConPanel {
  
  static final String key = "제품 정보 입력 패널";
  
  CheckInput domain;
  CheckInput service;
  CheckInput text;
  CheckInput info;
  ComboCheckInput period;
  ComboCheckInput ipLevel;
  ComboCheckInput dateLevel;
  ComboCheckInput accessLevel;
  ComboCheckInput blockLevel;
  MultiInput ipAddr;
  MultiInput accessCode;
  MultiInput blockCode;
  ComboCheckInput validBegin;
  ComboCheckInput validEnd;
  
  int WORK_MODE = -1;

  /**
   * srcPrd is the product passed to setWorking, and tarPrd is the copy that every mapping reads
   * and writes. Edits reach srcPrd only through the confirmation in movePrevious.
   */
  Product srcPrd = null;
  Product tarPrd = null;
  
  protected ProductPanel() {
    super(key);

    domain = new CheckInput("도메인명(grant.domain)", 
        "!.라이센스가 허용되는 기관 또는 업체의 대표명을 입력합니다. ex:) 가나다정보, xx물산, xx주식회사");
    service = new CheckInput("서비스명(grant.service)", 
        "!.제품이 동작되는 서비스명을 입력합니다. ex:) 인터넷뱅킹");
    text = new CheckInput("허용 정보 텍스트(grant.text)", 
        "!.라이센스가 허용되는 정보를 입력하십시오. ex:) 입력->\"이 라이센스는 XX회사의 XX서비스에만 허용됩니다\"");
    info = new CheckInput("제품 정보(grant.info)", 
        "!제품이 설치되는 환경정보와 유형을 입력하십시오. \n ex:) Hardware/OS/Software/Lang/Type/Version ex:) IBMAIX/Unix/WebLogic/Java/SDK/2.2.0");
    period = new ComboCheckInput("확인주기(check.period)", "!.라이센스 모듈이 동작하는 주기를 선택합니다.");
    period.addList("런타임시 최초에만");
    period.addList("매번 확인");
    period.addList("특정시간 경과 이후", "!.시간(x)을 입력하십시오.");
    period.addList("특정일수 경과 이후", "!.일수(x)를 입력하십시오.");
    period.addList("특정달수 경과 이후", "!.달수(x)를 입력하십시오.");
    period.addList("확율적 확인", "!.확율(1/x)을 입력하십시오.");
    period.setIgnoreSpace(true);
    period.addNoneList("선택하지 않음");
    
    ipLevel = new ComboCheckInput("호스트IP검증수준(check.ip.level)", "!.호스트의 IP주소 검증 수준을 선택합니다.");
    dateLevel = new ComboCheckInput("유효기간검증수준(check.validdate.level)", "!.유효기간 검증 수준을 선택합니다.");
    accessLevel = new ComboCheckInput("API허용검증수준(check.access.level)", "!.API 허용 검증 수준을 선택합니다.");
    blockLevel = new ComboCheckInput("API차단검증수준(block.access.level)", "!.API 차단 검증 수준을 선택합니다.");
    addLevel(ipLevel);
    addLevel(dateLevel);
    addLevel(accessLevel);
    addLevel(blockLevel);
    
    ipAddr = new MultiInput("접근 허용 호스트 목록(grant.ipaddress)", "!.라이센스를 허용할 호스트의 IP주소를 입력합니다.");
    accessCode = new MultiInput("접근 허용 API(grant.access)", 
        "!.허용할 API를 입력합니다. ex:) com.lordara.Test{func1|func2} 함수구분자 -> \"|\"");
    blockCode = new MultiInput("접근 차단 API(block.access)", 
        "!.차단할 API를 입력합니다. ex:) com.lordara.Test{func1|func2} 함수구분자 -> \"|\"");
    
    // The option labels embed dates fixed when the panel is built, while productMapping recomputes
    // the stored dates from the clock at the time it runs.
    KSDateFormat sdf = new KSDateFormat("yyyy.MM.dd");
    Calendar currCal = Calendar.getInstance();
    Calendar before1weekCal = Calendar.getInstance();
    before1weekCal.add(Calendar.DAY_OF_YEAR, -7);
    validBegin = new ComboCheckInput("유효기간 시작일(validdate.begin)", "!.이 제품의 라이센스 유효기간 시작일을 선택합니다.");
    validBegin.addList("현재 날짜("+sdf.format(currCal.getTime())+")");
    validBegin.addList("1주일 이전("+sdf.format(before1weekCal.getTime())+")");
    validBegin.addList("직접입력(yyyyMMdd)", "!.yyyyMMdd 형식으로 입력하여 주십시오.");
    validBegin.addNoneList("선택하지 않음");
    validBegin.setIgnoreSpace(true);
    
    validEnd = new ComboCheckInput("유효기간 만료일(validdate.end)", "!.이 제품의 라이센스 유효기간 만료일을 선택합니다.");
    // currCal is advanced here only after the begin label has been built from it. Each pass adds
    // one more year, so option i shows today plus i years, matching positions 1 to 5 that
    // productMapping turns back into dates.
    for(int i=1; i<=5; i++) {
      currCal.add(Calendar.YEAR, 1);
      validEnd.addList(i+"년 ("+sdf.format(currCal.getTime())+")");
    }
    validEnd.addList("직접입력(yyyyMMdd)", "!.yyyyMMdd 형식으로 입력하여 주십시오.");
    validEnd.addNoneList("선택하지 않음");
    validEnd.setIgnoreSpace(true);
    
    addComponent(domain);
    addComponent(service);
    addComponent(text);
    addComponent(info);
    addComponent(period);
    addComponent(ipLevel);
    addComponent(dateLevel);
    addComponent(accessLevel);
    addComponent(blockLevel);
    addComponent(ipAddr);
    addComponent(accessCode);
    addComponent(blockCode);
    addComponent(validBegin);
    addComponent(validEnd);
    
    // Only these three combos report to childAction, and childAction ignores period, so only the
    // two date combos are checked as values are typed.
    period.addActionListener(this);
    validBegin.addActionListener(this);
    validEnd.addActionListener(this);
  }

  /**
   * 작업 제품을 설정한다.
   * 
   * @param prd 제품 정보 객체
   */
  public void setWorking(Product prd) {
    // prd must be non-null, because copyClone is called on it here and movePrevious later compares
    // against it.
    this.srcPrd = prd;
    this.tarPrd = srcPrd.copyClone();

    // Fills every input from the copy. Inputs whose product field is null or -1 keep whatever they
    // already held.
    inputMapping();
  }

  /**
   * executed when a request for moving to main panel is produced.
   *
   * @param cs ConsoleSystem
   */
  @Override
  public void moveRoot(ConsoleSystem cs) {
    // The move is refused and the method only waits for Enter. Leaving is done through
    // movePrevious, which offers to save.
    INIConUtil.println("현재 작업패널에서는 메인메뉴로 이동할 수 없습니다.");
    INIConUtil.printEnter(null);
  }

  /**
   * executed when a request for moving to previous panel is produced.
   *
   * @param cs ConsoleSystem
   */
  @Override
  public void movePrevious(ConsoleSystem cs) {
    // Inputs are copied into tarPrd first, so the comparison sees the latest edits. If nothing
    // changed or the user declines, tarPrd's changes are not applied and srcPrd stays as it was.
    productMapping();
    if (!srcPrd.equals(tarPrd) && INIConUtil.isSelectedYes("입력된 정보를 저장합니까?")) {
      srcPrd.set(tarPrd);
      INIConUtil.println(srcPrd.toString());
      INIConUtil.printEnter(null);
    }
    super.movePrevious(cs);
  }

  /**
   * Adds the three levels in order. productMapping stores the position minus one, so positions 1,
   * 2 and 3 become levels 0, 1 and 2, and inputMapping adds one back.
   */
  void addLevel(ComboCheckInput combo) {
    combo.addList("검증안함");
    combo.addList("경고메세지 출력");
    combo.addList("접근차단");
    combo.addNoneList("선택하지 않음");
  }
  
  void productMapping() {
    this.tarPrd.setGrantDomain(domain.getInput());
    this.tarPrd.setGrantService(service.getInput());
    this.tarPrd.setGrantText(text.getInput());
    this.tarPrd.setGrantInfo(info.getInput());
    // Encodes the period choice as a keyword or a prefix:value string, for example the day option
    // with value 30 gives "day:30", which inputMapping splits back. A null selection or any other
    // label stores null.
    String list = this.period.getSelected();
    String repl = null;
    if(list == null) repl = null;
    else if(list.equals("런타임시 최초에만")) repl = "once";
    else if(list.equals("매번 확인")) repl = "everytime";
    else if(list.equals("특정시간 경과 이후")) repl = "hour:"+this.period.getSelectedValue();
    else if(list.equals("특정일수 경과 이후")) repl = "day:"+this.period.getSelectedValue();
    else if(list.equals("특정달수 경과 이후")) repl = "month:"+this.period.getSelectedValue();
    else if(list.equals("확율적 확인")) repl = "prob:"+this.period.getSelectedValue();
    this.tarPrd.setPeriod(repl);
    
    // A position of -1 means nothing is selected and is stored as -1, which inputMapping treats as
    // no level.
    if(ipLevel.getSelectedIndex() != -1) this.tarPrd.setIpCheckLevel(ipLevel.getSelectedIndex()-1);
    else this.tarPrd.setIpCheckLevel(-1);
    if(dateLevel.getSelectedIndex() != -1) this.tarPrd.setValidDateCheckLevel(dateLevel.getSelectedIndex()-1);
    else this.tarPrd.setValidDateCheckLevel(-1);
    if(accessLevel.getSelectedIndex() != -1) this.tarPrd.setAccessCheckLevel(accessLevel.getSelectedIndex()-1);
    else this.tarPrd.setAccessCheckLevel(-1);
    if(blockLevel.getSelectedIndex() != -1) this.tarPrd.setBlockCheckLevel(blockLevel.getSelectedIndex()-1);
    else this.tarPrd.setBlockCheckLevel(-1);
    
    // An empty list removes the field instead of storing an empty list, so inputMapping later sees
    // null and leaves that input untouched.
    if(this.ipAddr.getInputList().size() > 0) this.tarPrd.setGrantIPs((ArrayList)this.ipAddr.getInputList());
    else this.tarPrd.removeGrantIP();
    if(this.accessCode.getInputList().size() > 0) this.tarPrd.setGrantAccess((ArrayList)this.accessCode.getInputList());
    else this.tarPrd.removeGrantAccess();
    if(this.blockCode.getInputList().size() > 0) this.tarPrd.setBlockAccess((ArrayList)this.blockCode.getInputList());
    else this.tarPrd.removeBlockAccess();
    
    // Relative choices are turned into a Date from the clock at mapping time, not from the date
    // shown in the label.
    if(this.validBegin.getSelectedIndex() != -1) {
      String sel = validBegin.getSelected();
      Calendar cal = Calendar.getInstance();
      if(sel != null && sel.startsWith("현재 날짜")) {
        this.tarPrd.setBeforeDate(cal.getTime());
      } else if(sel != null && sel.startsWith("1주일 이전")) {
        cal.add(Calendar.DAY_OF_YEAR, -7);
        this.tarPrd.setBeforeDate(cal.getTime());
      } else if(sel != null && sel.startsWith("직접입력")) {
        String cst = this.validBegin.getSelectedValue();
        KSDateFormat sdf = new KSDateFormat("yyyyMMdd");
        // If the typed text does not parse, the stack trace is printed and tarPrd keeps the begin
        // date it already had.
        try {
          Date cstDate = sdf.parse(cst);
          this.tarPrd.setBeforeDate(cstDate);
        } catch(Exception e) { e.printStackTrace(); }
      }
    } else {
      this.tarPrd.setBeforeDate(null);
    }
    
    if(this.validEnd.getSelectedIndex() != -1) {
      // Positions 1 to 5 are the year options added in the constructor and 6 is direct entry; for
      // example, position 3 stores now plus three years. Any other position leaves the end date
      // unchanged.
      int sel = validEnd.getSelectedIndex();
      if(sel >= 1 && sel <= 5) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, sel);
        this.tarPrd.setAfterDate(cal.getTime());
      } else if(sel == 6) {
        String cst = this.validEnd.getSelectedValue();
        KSDateFormat sdf = new KSDateFormat("yyyyMMdd");
        try {
          Date cstDate = sdf.parse(cst);
          this.tarPrd.setAfterDate(cstDate);
        } catch(Exception e) { e.printStackTrace(); }
      }
    } else {
      this.tarPrd.setAfterDate(null);
    }
  }

  /**
   * Inverse of productMapping, applied to tarPrd. Fields that are null or -1 are skipped, so the
   * matching inputs keep their current contents.
   */
  void inputMapping() {
    this.domain.setInput(tarPrd.getGrantDomain());
    this.service.setInput(tarPrd.getGrantService());
    this.text.setInput(tarPrd.getGrantText());
    this.info.setInput(tarPrd.getGrantInfo());
    
    String prd = tarPrd.getPeriod();
    if(prd != null) {
      // Positions follow the order of period.addList in the constructor, starting at 1; for
      // example, "day:30" selects position 4 and sets that entry's value to "30".
      if(prd.equals("once")) {
        this.period.setSelected(1);
      } else if(prd.equals("everytime")) {
        this.period.setSelected(2);
      } else if(prd.startsWith("hour:")) {
        this.period.setSelected(3);
        this.period.setListValue("특정시간 경과 이후", prd.substring("hour:".length()));
      } else if(prd.startsWith("day:")) {
        this.period.setSelected(4);
        this.period.setListValue("특정일수 경과 이후", prd.substring("day:".length()));
      } else if(prd.startsWith("month:")) {
        this.period.setSelected(5);
        this.period.setListValue("특정달수 경과 이후", prd.substring("month:".length()));
      } else if(prd.startsWith("prob:")) {
        this.period.setSelected(6);
        this.period.setListValue("확율적 확인", prd.substring("prob:".length()));
      }
    }
    
    if(tarPrd.getIpCheckLevel() != -1) this.ipLevel.setSelected(tarPrd.getIpCheckLevel()+1);
    if(tarPrd.getValidDateCheckLevel() != -1) this.dateLevel.setSelected(tarPrd.getValidDateCheckLevel()+1);
    if(tarPrd.getAccessCheckLevel() != -1) this.accessLevel.setSelected(tarPrd.getAccessCheckLevel()+1);
    if(tarPrd.getBlockCheckLevel() != -1) this.blockLevel.setSelected(tarPrd.getBlockCheckLevel()+1);
    
    if(tarPrd.getGrantIPs() != null) this.ipAddr.setInput(tarPrd.getGrantIPs());
    if(tarPrd.getGrantAccess() != null) this.accessCode.setInput(tarPrd.getGrantAccess());
    if(tarPrd.getBlockAccess() != null) this.blockCode.setInput(tarPrd.getBlockAccess());
    
    // Any stored date is shown as direct entry in yyyyMMdd form, so a relative choice made earlier
    // comes back as the fixed date it produced.
    if(tarPrd.getBeforeDate() != null) {
      KSDateFormat sdf = new KSDateFormat("yyyyMMdd");
      this.validBegin.setSelected("직접입력(yyyyMMdd)");
      this.validBegin.setListValue("직접입력(yyyyMMdd)", sdf.format(tarPrd.getBeforeDate()));
    }
    if(tarPrd.getAfterDate() != null) {
      KSDateFormat sdf = new KSDateFormat("yyyyMMdd");
      this.validEnd.setSelected("직접입력(yyyyMMdd)");
      this.validEnd.setListValue("직접입력(yyyyMMdd)", sdf.format(tarPrd.getAfterDate()));
    }
    
  }
  
  @Override
  public void childAction(ActionEvent ae) {
    // Only the two date combos are checked here, and the period value is not validated.
    Object src = ae.getSource();
    if(!src.equals(period)) {
      if(src.equals(validBegin)) {
        String tmp = validBegin.getSelected();
        // Only the direct-entry option carries typed text. A value that does not parse as yyyyMMdd
        // prints the expected format and clears the selection to -1, so productMapping then stores
        // a null date.
        if(tmp != null && tmp.equals("직접입력(yyyyMMdd)")) {
          String cst = ae.getInput();
          KSDateFormat sdf = new KSDateFormat("yyyyMMdd");
          try {
            sdf.parse(cst);
          } catch(Exception e) {
            INIConUtil.println("입력은 yyyyMMdd(ex:2005년 5월 22일 -> \"20050522\") 양식을 맞춰 입력하십시오.");
            INIConUtil.printEnter(null);
            validBegin.setSelected(-1);
          }
        }
      } else if(src.equals(validEnd)) {
        String tmp = validEnd.getSelected();
        if(tmp != null && tmp.equals("직접입력(yyyyMMdd)")) {
          String cst = ae.getInput();
          KSDateFormat sdf = new KSDateFormat("yyyyMMdd");
          try {
            sdf.parse(cst);
          } catch(Exception e) {
            INIConUtil.println("입력은 yyyyMMdd(ex:2005년 5월 22일 -> \"20050522\") 양식을 맞춰 입력하십시오.");
            INIConUtil.printEnter(null);
            validEnd.setSelected(-1);
          }
        }
      }
    }
  }
  
}
