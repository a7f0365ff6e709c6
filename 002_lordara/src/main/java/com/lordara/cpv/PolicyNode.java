package com.lordara.cpv;

import com.lordara.asn1.ASN1OID;
import com.lordara.x509.extensions.PolicyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 인증 경로 검증의 정책 트리(valid policy tree, RFC 5280 6.1.2)의 한 노드.<p>
 * 노드는 유효 정책(valid policy), 중요(critical) 여부, 기대 정책 집합(expected policy set)과
 * 부모/자식 노드를 가진다. CertPathValidateResult.getPolicyTree() 는 트리의 루트 노드를 돌려준다.
 *
 * @see CertPathValidator
 */
public class PolicyNode {

	private PolicyNode parent;
	private ArrayList children = new ArrayList();
	private PolicyInfo validPolicy;
	private boolean critical;
	/** 기대 정책 집합 (ASN1OID -> ASN1OID) */
	private HashMap expectedPolicies = new HashMap();

	public PolicyNode getParent() {
		return parent;
	}

	public void setParent(PolicyNode parent) {
		this.parent = parent;
	}

	public void addChild(PolicyNode child) {
		children.add(child);
	}

	/** 이 노드가 속한 트리의 루트 노드 */
	public PolicyNode getRootNode() {
		PolicyNode node = this;
		while (node.getParent() != null)
			node = node.getParent();
		return node;
	}

	public PolicyInfo getValidPolicy() {
		return validPolicy;
	}

	public void setValidPolicy(PolicyInfo validPolicy) {
		this.validPolicy = validPolicy;
	}

	public boolean isCritical() {
		return critical;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	public HashMap getExpectedPolicies() {
		return expectedPolicies;
	}

	public void addExpectedPolicy(ASN1OID policy) {
		expectedPolicies.put(policy, policy);
	}

	/**
	 * 주어진 정책이 이 노드의 기대 정책인지 여부.
	 * 기대 정책 집합이 anyPolicy 를 가지면 모든 정책을 기대한다 (RFC 5280 6.1.3 (d)(1)(ii)).
	 */
	public boolean hasExpectedPolicy(ASN1OID policy) {
		return expectedPolicies.containsKey(policy) || expectedPolicies.containsKey(PolicyInfo.anyPolicy);
	}

	/** 이 노드의 유효 정책이 주어진 정책인지 여부 */
	public boolean isPolicy(ASN1OID policy) {
		return validPolicy != null && validPolicy.getPolicyID().equals(policy);
	}

	/**
	 * 이 노드와 그 아래 트리를 한 줄에 한 노드씩, 깊이만큼 들여써서 나타낸다.
	 *
	 * @param indent 들여쓰기 단계
	 */
	public String toString(int indent) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < indent; i++)
			buf.append("  ");
		buf.append(validPolicy == null ? "null" : validPolicy.getPolicyID().getName());
		if (critical)
			buf.append(" (critical)");
		buf.append(" expected {");
		for (Iterator itr = expectedPolicies.keySet().iterator(); itr.hasNext();) {
			buf.append(((ASN1OID) itr.next()).getName());
			if (itr.hasNext())
				buf.append(", ");
		}
		buf.append("}");
		for (Iterator itr = children.iterator(); itr.hasNext();)
			buf.append("\n").append(((PolicyNode) itr.next()).toString(indent + 1));
		return buf.toString();
	}

	public String toString() {
		return toString(0);
	}
}
