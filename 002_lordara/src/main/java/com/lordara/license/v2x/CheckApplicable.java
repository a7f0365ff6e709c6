/*
 * Validates a list of license products and reports every shortfall through the console
 * OutputHandle. The constructor builds its own list from the copyClone results and folds the
 * product named COMMON into the other products. It then removes COMMON, so later checks see each
 * product with the common part already applied. checkCommon reports whether that fold happened,
 * and checkField runs the per-field input checks. checkCritical looks for products with no policy
 * at all and for same-named products that cannot be told apart. Each check prints a message for
 * every problem it finds and returns false on an error instead of stopping at the first one.
 */
package com.lordara.license.v2x;

import com.lordara.license.cons.OutputHandle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 *
 * 입력시 미비사항을 검사하는 클래스
 */
class CheckApplicable {
	/**
	 * Working list built in the constructor; COMMON is removed from it, so no check reports on
	 * COMMON itself.
	 */
	ArrayList pList = null;
	OutputHandle outs = null;
	/**
	 * Set once by the constructor from commonWrapAndRemove; checkCommon only reads it.
	 */
	boolean isCommWrapped = false;

	/**
	 * @param plist Product가 담긴 ArrayList
	 * @param outs 콘솔 OutputHandle
	 */
	CheckApplicable(ArrayList plist, OutputHandle outs) {
		// Building a new list means removing COMMON below leaves the caller's list untouched.
		this.pList = new ArrayList();
		for (int i=0; i<plist.size(); i++) {
			this.pList.add(((Product)plist.get(i)).copyClone());
		}
		// Must run after pList is filled; it prints nothing, so assigning outs afterwards does not
		// matter.
		this.isCommWrapped = commonWrapAndRemove();
		this.outs = outs;
	}

	/**
	 * pList안의 프로덕트 중에서 이름이 COMMON인 것을 찾아 다른 모든 프로덕트에 wrap시키고, 자기 자신을 리스트에서 삭제한다.
	 * COMMON이 없다면 false를 return
	 */
	boolean commonWrapAndRemove(){
		Product comm = null;
		// The search stops at the first product named COMMON.
		for (int i=0; i<pList.size(); i++) {
			Product temp = (Product)pList.get(i);
			if (temp.getName().equals("COMMON")) {
				comm = temp;
				break;
			}
		}
		if(comm == null)
			return false;
		// Comparison is by name, so every product named COMMON is skipped when wrapping.
		for (int i=0; i<pList.size(); i++) {
			Product temp = (Product)pList.get(i);
			if (!temp.getName().equals("COMMON")) {
				temp.commonWrap(comm);
			}
		}
		pList.remove(comm);
		return true;
	}

	/**
	 * pList에 COMMON(공통부)이 입력되었는지 체크한다.
	 */
	boolean checkCommon(){
		if (!isCommWrapped) {
			println("[필수] 공통부 입력이 누락되었습니다. \n\t=> 필수 입력부 입니다.\n\t=> 공통부 입력을 선택하여 데이터를 입력하십시오.");
			return false;
		} 
		return true;
	}

	/**
	 * pList를 돌아다니며, 아래의 6가지 입력미비사항을 검사한다.
	 * 도메인명,서비스명,주기,호스트IP,유효기간,API목록
	 */
	boolean checkField(){
		// Every check runs even after one fails, so all missing items are printed in one pass;
		// service and period only advise and never change the result.
		boolean rFlag = true;
		if (!checkDomainName())
			rFlag = false;
		checkService();
		checkPeriod();
		if (!checkIP())
			rFlag = false;
		if (!checkValidate())
			rFlag = false;
		if (!checkAccess())
			rFlag = false;
		return rFlag;
	}

	/**
	 * 치명적인 오류를 검색한다
	 * 1.보안정책이 없는 경우 
	 * 2.이름이 같은 프로덕트가 2개이상인데 둘다 지정한 아이피가 겹치는 경우(호스트IP검증 레벨 != 2 인 동명 제품은 2개이상 존재할 수 없다)
	 */
	boolean checkCritical(){
		boolean flag = true;
		for (int i=0 ; i<pList.size(); i++){
			Product prd1 = (Product)pList.get(i);
			// Each level is 1 only when the policy is switched on (level not -1) and its data
			// exists; for example, an IP level of 2 with no grant IP list gives an ipLevel of -1.
			int accessLevel = (prd1.getAccessCheckLevel() != -1 && prd1.getGrantAccess() != null) ? 1 : -1;
			int blockLevel = (prd1.getBlockCheckLevel() != -1 && prd1.getBlockAccess() != null) ? 1 : -1;
			int validateLevel = (prd1.getValidDateCheckLevel() != -1 && prd1.getBeforeDate() != null && prd1.getAfterDate() != null) ? 1 : -1;
			int ipLevel = (prd1.getIpCheckLevel() != -1 && prd1.getGrantIPs() != null) ? 1 : -1;
			// A product with none of the four policies active must carry grant text instead.
			if (accessLevel == -1 &&  blockLevel == -1 &&  validateLevel == -1 &&  ipLevel == -1 && prd1.getGrantText() == null){
				flag = false;
				this.println("[오류(정책준수)] 제품(" + prd1.getName() +")의 제한 정책이 없고 \"허용 정보 텍스트\"항목 입력이 없습니다. \n\t=> 제한 정책이 빠져있는지 확인하십시오. \n\t=> 제한 정책이 없는것이 맞다면 \"허용 정보 텍스트\"항목을 입력하여야 합니다.");
			}
			// Starting at i and skipping i visits each unordered pair of products once.
			for (int k=i ; k<pList.size(); k++){
				if (i == k) continue;
				Product prd2 = (Product)pList.get(k);
				if (prd1.getName().equals(prd2.getName())){
					// Same-named products are accepted only when at least one of them blocks by
					// host IP (level 2) and their IP lists share no address; otherwise the mapping
					// is ambiguous.
					if (prd1.getIpCheckLevel() == 2 || prd2.getIpCheckLevel() == 2){
						List ipList1 = prd1.getGrantIPs();
						List ipList2 = prd2.getGrantIPs();
						// If either product has no IP list, there is nothing to compare, so the
						// pair is not reported.
						if (ipList1 == null || ipList2 == null)
							continue;
						ArrayList ip1 = new ArrayList();
						ArrayList ip2 = new ArrayList();
						// set ip, prd1
						for (int ipc=0; ipc<ipList1.size(); ipc++){
							String ipString = (String)ipList1.get(ipc);
							StringTokenizer st = new StringTokenizer(ipString, "|");
							while(st.hasMoreTokens()){
								String ip = st.nextToken();
								int descInd = ip.indexOf("#");
								if (descInd != -1){
									ip = ip.substring(0,descInd);
								}
								ip1.add(ip);
							}
						}
						// set ip, prd2
						for (int ipc=0; ipc<ipList2.size(); ipc++){
							String ipString = (String)ipList2.get(ipc);
							StringTokenizer st = new StringTokenizer(ipString, "|");
							while(st.hasMoreTokens()){
								String ip = st.nextToken();
								int descInd = ip.indexOf("#");
								if (descInd != -1){
									ip = ip.substring(0,descInd);
								}
								ip2.add(ip);
							}
						}
						for (int ck1=0; ck1<ip1.size(); ck1++){
							for (int ck2=0; ck2<ip2.size(); ck2++){
								String ipck1 = (String)ip1.get(ck1);
								String ipck2 = (String)ip2.get(ck2);
								// Comparison is by exact string, so each shared address is
								// reported once for every matching pair of entries.
								if (ipck1.equals(ipck2)){
									flag = false;
									this.println("[오류(치명적)] 동일 제품(" + prd1.getName() +")에 맵핑할 대상이 모호합니다. \n\t=> 동일 제품에 등록된 IP가 같습니다 - \""+ipck1+"\"");
								}
							}
						}
					}else{
						flag = false;
						this.println("[오류(치명적)] 동일 제품(" + prd1.getName() +")에 맵핑할 대상이 모호합니다. \n\t=> 호스트IP검증레벨이 [검증안함] 상태인 하나 이상의 동일제품은 존재할 수 없습니다.\n\t=> 불필요한 동일제품 정보는 삭제하십시오.");
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 도메인 명이 입력되었는지 검사한다.
	 */
	protected boolean checkDomainName(){
		boolean flag = true;
		for (int i=0; i<pList.size(); i++) {
			Product prd = (Product)pList.get(i);
			// The domain is mandatory, so a missing domain fails checkField.
			if (!INIConUtil.hasInput(prd.getGrantDomain())){
				println("[필수] " + prd.getName() + "의 도메인명 입력이 누락되었습니다. \n\t=> 이 항목은 필수 입력사항입니다.\n\t=> 공통부 입력을 권장합니다.");
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 서비스(사용목적) 명이 입력되었는지 검증한다.
	 */
	protected void checkService(){
		for (int i=0; i<pList.size(); i++) {
			Product prd = (Product)pList.get(i);
			// Advisory only; the product still passes.
			if (!INIConUtil.hasInput(prd.getGrantService()))
				println("[권장] " + prd.getName() +  "(" + prd.getGrantService() + ")" + "의 서비스(용도)명 입력이 누락되었습니다. \n\t=> 차후 관리를 위하여 입력을 권장합니다.");
		}
	}

	/**
	 * 소프트웨어 검증주기가 입력되었는지 검증한다.
	 */
	protected void checkPeriod(){
		for (int i=0; i<pList.size(); i++) {
			Product prd = (Product)pList.get(i);
			if (!INIConUtil.hasInput(prd.getPeriod()))
				println("[권장] " + prd.getName() + "(" + prd.getGrantService() +  ")" + "의 검증주기 입력이 누락되었습니다. \n\t=> 입력값이 없으면 기본(런타임시 최초에만수행)으로 인식합니다.");
		}
	}

	/**
	 * 호스트IP검증 여부 체크
	 */
	protected boolean checkIP(){
		boolean flag = true;
		for (int i=0; i<pList.size(); i++) {
			Product prd = (Product)pList.get(i);
			// Only level 2 (block) needs a host IP list; lower levels pass without one.
			if (prd.getIpCheckLevel() == 2 && prd.getGrantIPs() == null){
				println("[오류] " + prd.getName() + "(" + prd.getGrantService() +  ")" + "의 호스트IP검증레벨을 [차단]으로 설정하였지만 등록된 호스트IP 값이 없습니다.\n\t=> 검증수준을 낮추거나 대상 호스트IP를 입력하십시오.\n\t=> 이 값을 무시할 경우 검증안함(0)으로 인식합니다.");
				flag = false;
			}
		}	
		return flag;
	}

	/**
	 * 유효기간 검증여부 체크
	 */
	protected boolean checkValidate(){
		boolean flag = true;
		for (int i=0; i<pList.size(); i++) {
			Product prd = (Product)pList.get(i);
			// Only level 2 requires both the start and end dates.
			if (prd.getValidDateCheckLevel() == 2){
				Date currDate = new Date();
				Date beforeDate = prd.getBeforeDate();
				Date afterDate = prd.getAfterDate();
				if (beforeDate == null){
					println("[오류] " + prd.getName() + "(" + prd.getGrantService() +  ")" + "의 유효기간검증레벨을 [차단]으로 설정하였지만 설정된 유효기간[시작]일이 없습니다.\n\t=> 검증수준을 낮추거나 대상 유효기간[시작]일을 입력하십시오.\n\t=> 이 값을 무시할 경우 검증안함(0)으로 인식합니다.");
					flag = false;
				}else if (afterDate == null){
					println("[오류] " + prd.getName() + "(" + prd.getGrantService() +  ")" + "의 유효기간검증레벨을 [차단]으로 설정하였지만 설정된 유효기간[종료]일이 없습니다.\n\t=> 검증수준을 낮추거나 대상 유효기간[종료]일을 입력하십시오.\n\t=> 이 값을 무시할 경우 검증안함(0)으로 인식합니다.");
					flag = false;
				}else if((currDate.compareTo(beforeDate)) < 0 || (currDate.compareTo(afterDate)) > 0){
					println("[오류] " + prd.getName() + "(" + prd.getGrantService() +  ")" + "의 유효기간검증레벨을 [차단]으로 설정하였지만 설정된 유효기간은 현재 시스템날짜에 유효하지 않습니다.\n\t=> 검증수준을 낮추거나 유효한 날짜를 입력하십시오.");
				}
			}
		}	
		return flag;
	}

	/**
	 * 접근인증 여부 체크
	 */
	protected boolean checkAccess(){
		boolean flag = true;
		for (int i=0; i<pList.size(); i++) {
			Product prd = (Product)pList.get(i);
			// Level 2 needs a grant access list, in the same way as checkIP.
			if (prd.getAccessCheckLevel() == 2 && prd.getGrantAccess() == null){
				println("[오류] " + prd.getName() + "(" + prd.getGrantService() +  ")" + "의 API검증레벨을 [차단]으로 설정하였지만 설정된 등록된 API가 없습니다.\n\t=> 검증수준을 낮추거나 해당 API를 입력하십시오.\n\t=> 이 값을 무시할 경우 검증안함(0)으로 인식합니다.");
				flag = false;
			}
		}
		return flag;
	}

	protected void println(String msg)
	{
		// Output failures are printed as stack traces rather than thrown, so one failed message
		// does not abort a check loop.
		try {
			this.outs.println(msg);		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
