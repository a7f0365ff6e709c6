package com.lordara.license.crypto.asn1;

import java.util.Hashtable;

/******************************************************************************
* <p>ASN.1 객체의 특성과  ASN.1 구현 클래스를 등록/유지/관리하는 레지스터 클래스
*******************************************************************************/
final class ASN1Register {
  
    /**
     * Both tables are static, so every ASN1Register instance shares the same registrations and
     * singletons.
     */
    private static Hashtable interfaces = new Hashtable();// 인터페이스 클래스별 { 유형 = 구현 클래스 } 해쉬테이블
    private static Hashtable singletons = new Hashtable();// { 구현 클래스 = 구현 인스턴스 } 해쉬테이블

    public ASN1Register () {
    }
    
    /**
   * 주어진 구현 클래스로부터 새 인스턴스를 반환한다. 생성에 실패하면 null을 반환한다.
   */
  
    public Object create(Class impl) throws InstantiationException, IllegalAccessException {
    try {
      // Instantiation needs an accessible no-argument constructor. On failure the trace is printed
      // and null is returned, so callers must check for null.
      return impl.newInstance();

    } catch (InstantiationException e1) {
      e1.printStackTrace();

    } catch (IllegalAccessException e2) {
      e2.printStackTrace();

    }
    return null;
  }
    
  /**
   * 주어진 인터페이스 클래스(intf)와 이에 대한 ASN1Type 혹은 구현 클래스와의 관계를 
   * 따라 새로운 ASN.1 객체 인스턴스를 반환한다.
     * @throws InstantiationException
   */
    public Object create(Class intf, Object o, boolean singleton) throws InstantiationException {        
    Class impl;
    // Interface의 구현클래스를 맴버변수 interfaces로 부터 가져옴
    Hashtable implementation = (Hashtable)interfaces.get(intf);

  if (implementation == null) {
    throw new InstantiationException(intf.getName() + ".");
  }        
    // The key is looked up with its equals and hashCode. For ASN1Type keys only the tag number and
    // tag class count.
    impl = (Class)implementation.get(o);
    
  if (impl == null) {
    throw new InstantiationException(o + "\uc5d0 \ub300\ud55c \uad6c\ud604\uc744 \uc54c \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
  }

    if (singleton) {
      // Singletons are cached per implementation class, not per key. Two keys mapped to the same
      // class share one instance.
      Object oj = singletons.get(impl);
      if (oj != null) {
        return oj;
      }
    }
    Object o1;
    try {
      o1 = this.create(impl);

    } catch (IllegalAccessException e) {
      throw new InstantiationException(
          "\ud074\ub798\uc2a4 " + impl + "\ub97c \uc0ac\uc6a9\ud558\uc5ec " + o + "\uc758 \uc778\uc2a4\ud134\uc2a4\ub97c \uc0dd\uc131\uc911 \uc624\ub958 \ubc1c\uc0dd : " + e.getMessage());
    }
     
    if (singleton) {
      singletons.put(impl, o1);
    }
    
    return o1;
  }
    
    
    /**
     * Register a mapping between an interface declaration class, a type 
     * (what should be mapped to an interface instance) and a class in 
     * which the type and the interface instance are implemented.
     *
     * @param intf      The base abstract interface-type class
     * @param o        The mapped object
     * @param impl     The implementor class
     */
    public void register(Class intf, Object o, Class impl) {

    Hashtable table = (Hashtable)interfaces.get(intf);
    if (table == null) {
      table = new Hashtable();
      interfaces.put(intf, table);
    }
    // Registering the same interface and key again replaces the earlier implementation class.
    table.put(o, impl);
  }
    
}
