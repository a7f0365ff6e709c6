/*
 * Provides wildcard-style matching by turning each '*' into the regex ".*" and passing the result
 * to PatternMatcher to validate or match. Both public methods are synchronized static, so they
 * share the class lock and run one at a time.
 */
package com.lordara.license.textpattern;

public class PatternUtil
{
    public synchronized static boolean isRightPattern(String text)
    {
        try
        {
            // Any exception from validation, not only a syntax error, makes the pattern count as
            // wrong.
            PatternMatcher.validate(toRegex(text));
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized static boolean isPatternMatch(String pattern, String text)
    {
        return PatternMatcher.matches(toRegex(pattern), text);
    }

    // Turns each '*' not preceded by '.' into ".*"
    private static String toRegex(String pattern)
    {
        int aPos = -1;
        int bPos = 0;
        StringBuffer buf = null;
        // Each search starts just after the last '*' found, while bPos marks the start of text not
        // yet copied.
        while((aPos = pattern.indexOf('*', aPos+1)) != -1)
        {
            if(buf == null)
                buf = new StringBuffer();

            if(aPos > 0 && pattern.charAt(aPos - 1) == '.')
            {
                if(buf == null)
                    buf = new StringBuffer();

                // A '*' already preceded by '.' is copied through unchanged, so "127.0.0.1.*"
                // stays as it is.
                buf.append(pattern.substring(bPos,aPos+1));
            }
            else
            {
                buf.append(pattern.substring(bPos,aPos));
                // For example, "127*.0" has "127" copied here and then ".*" appended, after which
                // bPos moves past the '*'.
                buf.append(".*");
            }
            bPos = aPos+1;            
        }

        // With no '*' in the input, buf stays null and the text is returned unchanged;
        // "127*.0.0.1.*" becomes "127.*.0.0.1.*".
        if(buf != null)
        {
            buf.append(pattern.substring(bPos,pattern.length()));
            pattern = buf.toString();
        }

        return pattern;
    }

    public static void main(String args[])
    {
        System.out.println(isPatternMatch("127.0.0.1*", "127.0.0.1"));
        System.out.println(isPatternMatch("127.*.0.1", "127.0.0.1"));
        System.out.println(isPatternMatch(".*", "all.127.0.0.1"));
        System.out.println(isPatternMatch("com.lordara.ra.RASERVER.*", "com.lordara.ra.RASERVERTs"));
        System.out.println(toRegex("127.0.0.1*"));
        System.out.println(toRegex("127.0.0.1.*"));
        System.out.println(toRegex("127*.0.0.1.*tttttt*ffff.*"));
    }
}
