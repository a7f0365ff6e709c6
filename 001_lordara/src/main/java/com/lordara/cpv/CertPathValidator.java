package com.lordara.cpv;

import com.lordara.asn1.useful.Name;
import com.lordara.cpv.exception.InvalidTrustAnchorException;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.GeneralSubTrees;
import com.lordara.x509.extensions.PolicyInfo;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 인증서 경로 검증을 수행하는 클래스이다.
 */
public class CertPathValidator {
	private CertPathContext context;

	/**
	 * 생성자
	 * 
	 * @param context
	 *            인증서 유효성 검증에 필요한 값들을 가지고 있는 컨텍스트 객체
	 */
	public CertPathValidator(CertPathContext context) {
		this.context = context;
	}

	/**
	 * 인증서 경로 검증을 수행하고 결과(공개키, 정책트리, 신뢰점 인증서)를 반환한다. 예제) CertPathValidator validator = new CertPathValidator(context);
	 * CertPathValidateResult result = validator.validate();
	 * 
	 * @return CertPathValidateResult 유효성 검증 후 얻어지는 정보를 포함하는 클래스
	 */
	public CertPathValidateResult validate() throws PathValidateException {
		// The context's array is not modified; only a reversed copy is built.
		X509Certificate[] cloneChain; // 원본 인증서 체인
		X509Certificate[] newChain; // 재구성된 인증서 체인 목록(인덱스 0 이 루트CA)

		// 인증서 체인 가져오기
		cloneChain = context.getCertChain();

		// 인증서 체인을 루트CA 인증서로부터 발급순으로 구성하기 위해 역순으로 정렬한다.(인덱스 0에 루트 저장)
		newChain = new X509Certificate[cloneChain.length];

		// Example: [leaf, sub CA, CA] becomes [CA, sub CA, leaf], so index 0 is the certificate
		// closest to the trust anchor. An empty chain fails with an index error at the issuer
		// lookup below.
		for (int i = 0; i < cloneChain.length; i++)
			newChain[i] = cloneChain[cloneChain.length - i - 1];

		// 최고신뢰점 검색
		TrustManager tManager = context.getTrustManager();
		if (tManager == null) {
			throw new InvalidTrustAnchorException("Trust anchor manager does not exist.");
		}

		// The trust anchor need not be part of the chain; it is found as the issuer of
		// newChain[0].
		X509Certificate tAnchorCert = tManager.findIssuerCert(newChain[0]); // 체인의 첫 인증서에 해당하는 최고신뢰점 검색
		if (tAnchorCert == null) {
			throw new InvalidTrustAnchorException("Proper trust anchor does not exist.");
		}

		// context 는 컨테이너일 뿐이고 매 인증서 처리마다 새로 엔트리 객체를 생성하고 그것에 정보를 담도록한다.
		CertChainEntry prevEntry = null;
		CertChainEntry workingEntry = null;
		// The anchor entry shares index 0 with the first chain entry. It only seeds the state used
		// to process newChain[0].
		CertChainEntry anchorEntry = new CertChainEntry(0, context, tAnchorCert, newChain.length);

		// 신뢰점 엔트리 초기화
		Name workingIssuerDN = new Name(tAnchorCert.getSubjectDN().getName()); // 재사용을 위해 subject 저장
		PublicKey workingPublicKey = tAnchorCert.getPublicKey(); // 재사용을 위해 공개키 저장

		// 유효 정책 초기화
		PolicyNode vPolicyNode = new PolicyNode(); // 유효 정책 루트 노드
		vPolicyNode.setParent(null);
		vPolicyNode.setValidPolicy(CertificatePolicies.anyPolicy);
		vPolicyNode.setCritical(false);
		// 기대 정책을 anyPolicy 로 설정
		vPolicyNode.addExpectedPolicy(PolicyInfo.anyPolicy);

		// entry 내의 유효 정책 객체 저장
		anchorEntry.addValidPolicy(vPolicyNode);

		// 허용제한이력 초기화 - 허용
		anchorEntry.setPermittedSubTrees(GeneralSubTrees.getWidestSubTrees());
		// 차단제한이력 초기화 - 무시
		anchorEntry.setExcludedSubTrees(new GeneralSubTrees());
		// 명시적 정책 제한 변수 초기화
		if (context.isInitialExplicitPolicy())
			anchorEntry.setExplicitPolicy(0);
		else
			anchorEntry.setExplicitPolicy(newChain.length + 1);

		// anyPolicy 식별자 제한 변수 초기화
		if (context.isInitialAnyPolicyInhibit())
			anchorEntry.setInhibitAnyPolicy(0);
		else
			anchorEntry.setInhibitAnyPolicy(newChain.length + 1);

		// 정책 매핑 제한 변수 초기화
		if (context.isInitialPolicyMappingInhibit())
			anchorEntry.setPolicyMapping(0);
		else
			anchorEntry.setPolicyMapping(newChain.length + 1);

		// With the initial flags off, the three counters above start at chain length + 1, for
		// example 4 for a three-certificate chain. The path length starts at the chain size.
		anchorEntry.setMaxPathLength(newChain.length);
		anchorEntry.setWorkingIssuerName(workingIssuerDN);
		anchorEntry.setWorkingPublicKey(workingPublicKey);
		// Algorithm and parameters stay null for the anchor; only its key and subject are carried
		// forward.
		anchorEntry.setWorkingPublicKeyAlgorithm(null);
		anchorEntry.setWorkingPublicKeyParameters(null);

		// 로깅 디버깅
		if (Debug.isDebug())
			System.out.println(anchorEntry.toString());

		// 모든 인증서 체인 루프 처리 - 각 엔트리는 직전 엔트리(처음에는 신뢰점 엔트리)를 기준으로 처리된다.
		prevEntry = anchorEntry;
		// Each entry is processed against the previous one. Every entry except the last then runs
		// prepare() and becomes the next predecessor. The last entry runs wrapUp() instead.
		for (int i = 0; i < newChain.length; i++) {
			workingEntry = new CertChainEntry(i, context, newChain[i], newChain.length);
			workingEntry.process(prevEntry); // 직전 엔트리를 기준으로 현재 인증서 처리
			// 종료 여부에 따른 정리
			if (i != newChain.length - 1) {
				workingEntry.prepare();
				// 로깅 디버깅
				if (Debug.isDebug())
					System.out.println(workingEntry.toString());
				prevEntry = workingEntry;
			} else {
				workingEntry.wrapUp();
				// 로깅 디버깅
				if (Debug.isDebug())
					System.out.println(workingEntry.toString());
			}
		}

		// 결과 구성
		CertPathValidateResult result = new CertPathValidateResult();
		if (workingEntry == null)
			throw new PathValidateException("an error occurred during the certificate path validation.");
		// 유효한 정책트리가 있다면 설정
		HashSet vPolicySet;
		if ((vPolicySet = workingEntry.getValidPolicySet()) != null && vPolicySet.size() > 0) {
			Iterator i = vPolicySet.iterator();
			// HashSet order is unspecified, so any member may be taken and its root returned. This
			// relies on all valid nodes sharing one root.
			result.setPolicyTree(((PolicyNode) i.next()).getRootNode());
		} else
			// 유효정책이 없으면 트리 설정 없음
			result.setPolicyTree(null);
		// This is the working key after the last, end-entity certificate.
		result.setPublicKey(workingEntry.getWorkingPublicKey());
		result.setTrustAnchorCert(anchorEntry.getCert());
		return result;
	}

}
