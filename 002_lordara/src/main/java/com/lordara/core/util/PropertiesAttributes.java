package com.lordara.core.util;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * 다양한 형태의 Properties 형태를 가진 memos.property를 파싱하는 방식중 하나이다.
 * 
 *
 */

class PropertiesAttributes {
    private HashMap singleMap = new HashMap();
    private HashMap listMap = new HashMap();
    private HashMap groupMap = new HashMap();
    
    private HashMap tmpSingleMap = new HashMap();
    private HashMap tmpListMap = new HashMap();
    private HashMap tmpGroupMap = new HashMap();
    
    private String[] listAttsKeyWord = null;
    private String inilog4jKeyWord = "inilog4j.";
    private String groupAttKeyWord;
    private String groupAttKey;
    
    /**
     * 문자열로된 memos.property의 내용중에서 다수의 속성을 묶어서 사용한다고 지정해준 문자열을 등록한다.
     * 
     * @param keyWord - 예) CRLProtocol.
     */
    public void setListAttributesKeyWord(String[] keyWord){
        listAttsKeyWord = keyWord;
    }
    
    /**
     * group형식으로 사용할 단어를 등록한다.
     * 
     * @param keyWord - CRLProtocol.
     * @param groupKey - 그룹을 식별하는 값을 담고 있는 속성 이름.
     */
    public void setGroupAttributyKeyWord(String keyWord, String groupKey){
        groupAttKeyWord = keyWord;
        groupAttKey = groupKey;
    }
    
    /**
     * 에시적으로 로그속성에 대한 단어를 지정한다.
     * <BR>기본으로는 inilog4j. 지만, 다른 단어를 사용하기 위해 지정한다.
     * 
     * @param keyWord - 로그단어
     */
    public void setLogAttributeKeyWord(String keyWord){
        inilog4jKeyWord = keyWord;
    }

    /**
     * 이 클래스를 초기화 한다.
     * <BR> 내부적으로 분석된 데이터를 담아놓은 곳을 초기화 시킨다.
     */
    public void initialize(){
        tmpSingleMap = new HashMap();
        tmpListMap = new HashMap();
        tmpGroupMap = new HashMap();
    }

    
    /**
     * 입력받은 초기화된 properties 객체를 분석해서 구분해 놓는다.
     * 
     * 
     * @param prop - memos.property들에 대한 내용.
     * @param propCharSet 현재 파일의 character set
     * @throws UnsupportedEncodingException
     */
    public void analyzeProperties(Properties prop, String propCharSet) throws UnsupportedEncodingException {
        Enumeration enu = prop.keys();
        String key, val;
        while(enu.hasMoreElements()){
            key = (String)enu.nextElement();
            val = prop.getProperty(key);
            if(!StringUtil.isNullEmpty(propCharSet)){
                // Properties.load reads bytes as ISO-8859-1, so the bytes are recovered and
                // decoded again in the file's real charset.
                analyzeAttributes(key, new String(val.getBytes("ISO-8859-1"), propCharSet));
            }else{
                analyzeAttributes(key, val);
            }
        }
    }
    

    /**
     * 모든 데이터를 구분지었다면, 그 결과를 결과맵으로 완전하게 넣어준다.
     */
    public void complete(){
        // The result maps are replaced, not cleared, so maps returned earlier keep their old
        // content. The tmp maps are not reset here, and without initialize() the next analysis
        // adds to the old data.
        singleMap = new HashMap();
        singleMap.putAll(tmpSingleMap);
        
        listMap = new HashMap();
        listMap.putAll(tmpListMap);
        
        groupMap = new HashMap();
        String groupKey;
        Iterator iterGroup = tmpGroupMap.keySet().iterator();
        HashMap hmAtt, hsSet;
        String attKeyId, attKey, attVal;
        Iterator iterAtt;
        while(iterGroup.hasNext()){
            groupKey = (String)iterGroup.next();
            hmAtt = (HashMap)tmpGroupMap.get(groupKey);
            // Groups are re-keyed by the value of their groupAttKey attribute. A group without it
            // lands under a null key, and two groups with the same value overwrite each other in
            // iteration order.
            attKeyId = (String)hmAtt.get(groupAttKey);
            hsSet = new HashMap();
            iterAtt = hmAtt.keySet().iterator();
            while(iterAtt.hasNext()){
                attKey = (String)iterAtt.next();
                attVal = (String)hmAtt.get(attKey);
                // Null or empty attribute values are left out of the final group map.
                if(!StringUtil.isNullEmpty(attVal)){
                    hsSet.put(attKey, attVal);
                }
            }
            groupMap.put(attKeyId, hsSet);
        }
    }
    
    /*
     * memos.property의 한 라인씩 분석한다.
     * 
     * 그 데이터 형태에 따라서, 멤버변수에 속한 Map에 분리해서 담는다.
     */
    private void analyzeAttributes(String key, String value){
        boolean exist = false;
        
        // A group key contains the keyword and has exactly three dot-separated parts, e.g.
        // "CRLProtocol.A.url" gives group "CRLProtocol.A" and attribute "url". This test runs
        // first, so a key that also fits a list goes to the group.
        if(groupAttKeyWord != null && key.indexOf(groupAttKeyWord) > -1 && key.split("\\.").length == 3){
            analyzeGroupAttributes(key, value);
            exist = true;
        }
        
        if(!exist && listAttsKeyWord != null){
            int sz = listAttsKeyWord.length;
            for(int i = 0; i < sz; i++){
                // indexOf matches the keyword anywhere in the key, not only as a prefix. A list
                // key must have exactly two parts, e.g. "DomainService1.url".
                if(key.indexOf(listAttsKeyWord[i]) > -1 && key.split("\\.").length == 2){
                    analyzeListAttributes(key, value);
                    exist = true;
                    break;
                }
            }
        }
        
        if(!exist){
            // Log keys are dropped only if they were not taken as group or list keys.
            if(key.indexOf(inilog4jKeyWord) > -1){
                return;
            }
            tmpSingleMap.put(key, value);
        }
    }
    
    
    /*
     * 한 라인의 입력된 key 와 value 값을 확인하여, key의 마지막 '.' 앞부분을 listId로 하여 Map에 분리해 놓는다.
     */
    private void analyzeListAttributes(String key, String value){
        String listId = key.substring(0, key.lastIndexOf("."));
        String attribute = key.substring(key.lastIndexOf(".")+1, key.length());
        
        HashMap tmp;
        if(tmpListMap.containsKey(listId)){
            tmp = (HashMap)tmpListMap.get(listId); 
        }else{
            tmp = new HashMap();
        }
        tmp.put(attribute, value);
        tmpListMap.remove(listId);
        tmpListMap.put(listId, tmp);
    }
    
    
    private void analyzeGroupAttributes(String key, String value){
        String groupId = key.substring(0, key.lastIndexOf("."));
        String attribute = key.substring(key.lastIndexOf(".")+1, key.length());
        
        HashMap tmp;
        if(tmpGroupMap.containsKey(groupId)){
            tmp = (HashMap)tmpGroupMap.get(groupId); 
        }else{
            tmp = new HashMap();
        }
        tmp.put(attribute, value);
        tmpGroupMap.remove(groupId);
        tmpGroupMap.put(groupId, tmp);

    }
    
    
    /**
     * 단순형태의 속성을 반환하는 메서드
     * 
     * @param key - 찾고자 하는 설정 key
     * @return String key값에 매칭이 되는 value를 반환한다.
     */
    public String getSingleProperty(String key){
        return (String)singleMap.get(key);
    }
    
    
    /**
     * 리스트 속성 중에서 key에 해당하는 값을 반환한다.
     * 
     * @param listId - 리스트 목적 key. 예) DomainService1.
     * @param key - 찾고자 하는 속성 이름
     * @return String key값에 매칭이 되는 value
     */
    public String getListProperty(String listId, String key){
        // This throws NullPointerException when listId is unknown.
        return (String)((HashMap)listMap.get(listId)).get(key);
    }
    
    /**
     * 해당 속성에 담긴 속성맵을 반환한다.
     * 
     * @param listId - 속성 key값
     * @return HashMap 속성. 속성명=속성값 의 형태로 담디어있다.
     */
    public HashMap getListProperties(String listId){
        return (HashMap)listMap.get(listId);
    }
    
    public HashMap getGroupProperties(String groupKeyValue){
        return (HashMap)groupMap.get(groupKeyValue);
    }
    
    /**
     * The internal map is returned, not a copy, so changes by callers show up here.
     */
    public HashMap getGroupProperties(){
        return groupMap;
    }
    

    public String toString(){
        StringBuffer buf = new StringBuffer();
        String key;
        if(singleMap.size() > 0){
            buf.append("#기본형 속성\n");
            Iterator single = singleMap.keySet().iterator();
            while(single.hasNext()){
                key = (String)single.next();
                buf.append(key).append("=");
                buf.append(singleMap.get(key)).append("\n");
            }
        }
        if(listMap.size() > 0){
            buf.append("#열거형 속성\n");
            Iterator list = listMap.keySet().iterator();
            while(list.hasNext()){
                key = (String)list.next();
                buf.append(key).append("=");
                buf.append(listMap.get(key)).append("\n");
            }
        }
        if(groupMap.size() > 0){
            buf.append("#그룹형 속성\n");
            Iterator group = groupMap.keySet().iterator();
            while(group.hasNext()){
                key = (String)group.next();
                buf.append(key).append("=");
                buf.append(groupMap.get(key)).append("\n");
            }
        }
        return buf.toString();
    }
}
