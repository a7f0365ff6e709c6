package com.lordara.license.textpattern;

import java.util.regex.Pattern;

/**
 * PatternUtil 가 쓰는 정규식 검사/비교. java.util.regex 로 처리하고,
 * 문법 오류는 이 패키지의 PatternSyntaxException 으로 알린다.
 */
final class PatternMatcher
{
    static void validate(String regex)
    {
        compile(regex);
    }

    static boolean matches(String regex, String text)
    {
        return compile(regex).matcher(text).matches();
    }

    private static Pattern compile(String regex)
    {
        try
        {
            return Pattern.compile(regex);
        }
        catch(java.util.regex.PatternSyntaxException e)
        {
            throw new PatternSyntaxException(e.getDescription(), e.getPattern(), e.getIndex());
        }
    }
}
