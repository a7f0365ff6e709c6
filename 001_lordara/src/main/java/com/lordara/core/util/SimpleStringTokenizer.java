/*
 * Splits a string on a literal, possibly multi-character delimiter and keeps the empty fields
 * between adjacent delimiters. nextToken moves a cursor forward through the input, guarded by
 * hasMoreTokens. hasTokenth instead rescans from the start to pick one field by index, and
 * countToken counts delimiter occurrences, so neither of them reads or moves the cursor.
 */
package com.lordara.core.util;

import com.lordara.core.INISAFECore;

public class SimpleStringTokenizer
{
    private String  delimiter       = null;
    private int     delimiterLength = 0;
    private String  input           = null;
    private int     inputLength     = 0;
    /**
     * Index of the first unread character; nextToken moves it past each token and the delimiter
     * that ends it, up to inputLength.
     */
    private int     position        = 0;
    private boolean finished        = false;

    public SimpleStringTokenizer(String input, String delimiter)
    {
        this.input = input;
        this.inputLength = this.input.length();
        this.delimiter = delimiter;
        delimiterLength = this.delimiter.length();
    }

    /**
     * Returns the text from position up to the next delimiter and skips that delimiter. For "a$$b"
     * with "$" the calls yield "a", "", then "b", after which position equals inputLength. A
     * trailing delimiter, as in "a$", yields no empty last token because hasMoreTokens then
     * reports false.
     */
    public String nextToken()
    {
        int delimiterLength = delimiter.length();

        int pos = input.indexOf(delimiter, position);

        if(position == pos) // input[position] is delimiter
        {
            position += delimiterLength;
            return new String("");
        }
        else
        {
            if(pos == -1) // no delimiter, and attach last token
            {
                String str = input.substring(position, inputLength);
                position = inputLength; // consume to last pos
                return str;                // return last token
            }
            else // token exist between delimeter
            {
                String str = input.substring(position, pos);
                position = pos + delimiterLength;
                return str;
            }
        }
    }

    /**
     * Same scan with a delimiter used for this call only; the stored delimiter, which
     * hasMoreTokens checks, stays unchanged.
     */
    public String nextToken(String delimiter)
    {
        int delimiterLength = delimiter.length();

        int pos = input.indexOf(delimiter, position);

        if(position == pos) // input[position] is delimiter
        {
            position += delimiterLength;
            return new String("");
        }
        else
        {
            if(pos == -1) // no delimiter, and attach last token
            {
                String str = input.substring(position, inputLength);
                position = inputLength; // consume to last pos
                return str;                // return last token
            }
            else // token exist between delimeter
            {
                String str = input.substring(position, pos);
                position = pos + delimiterLength;
                return str;
            }
        }
    }

    /**
     * True while a delimiter remains at or after position, or while any unread characters remain.
     */
    public boolean hasMoreTokens()
    {
        if(input.indexOf(delimiter, position) >= 0) { return true; }
        if(position < inputLength) { return true; }
        return false;
    }

    public boolean hasMoreTokensX()
    {
        if(input.indexOf(delimiter, position) >= 0) { return true; }
        if(position < inputLength) { return true; }
        return false;
    }

    public boolean hasMoreElements()
    {
        return hasMoreTokens();
    }

    /**
     * Returns the zero-based count-th field, always scanning from index 0, so position is neither
     * read nor moved. For "a$b$c", count 1 skips to index 2 and returns "b", count 2 returns "c",
     * and count 3 logs and throws; a count of 0 or less returns the first field.
     */
    public String hasTokenth(int count) throws Exception
    {
        int pos = 0;
        int i;

        for(i = 0; i < count; i++)
        {
            pos = input.indexOf(delimiter, pos);

            if(pos == -1)
            {
                INISAFECore.CoreLogger(1, "count out of bound");
                throw new Exception("count out of bound");
            }
            pos = pos + delimiterLength;
        }

        int end = input.indexOf(delimiter, pos);

        if(end == -1)
        {
            String str = input.substring(pos, inputLength);
            return str;
        }

        if(end == pos)
        {
            return "";
        }
        else
        {
            String str = input.substring(pos, end);
            return str;
        }
    }

    /**
     * Same lookup with a caller-given delimiter, leaving the stored one untouched.
     */
    public String hasTokenth(int count, String delim) throws Exception
    {
        int pos = 0;
        int i;
        int delimLength = delim.length();

        for(i = 0; i < count; i++)
        {
            pos = input.indexOf(delim, pos);

            if(pos == -1)
            {
                INISAFECore.CoreLogger(1, "count out of bound");
                throw new Exception("count out of bound");
            }
            pos = pos + delimLength;
        }

        int end = input.indexOf(delim, pos);

        if(end == -1)
        {
            String str = input.substring(pos, inputLength);
            return str;
        }

        if(end == pos)
        {
            return "";
        }
        else
        {
            String str = input.substring(pos, end);
            return str;
        }
    }

    /**
     * Counts non-overlapping delimiter occurrences, not fields: "a$b$c" gives 2, one less than its
     * three fields.
     */
    public int countToken()
    {
        int    delimLength = delimiter.length();
        int    cnt        = 0;
        int    pos        = 0;
        while((pos = input.indexOf(delimiter, pos)) != -1)
        {
            cnt++;
            pos = pos + delimLength;
        }
        return cnt;
    }

    /**
     * Prints each field of a sample record on its own line; the empty field between "$$" prints as
     * a blank line.
     */
    public static void main(String args[]) throws Exception
    {
        SimpleStringTokenizer tokenizer = new SimpleStringTokenizer("0181927$서울$0039$demoAdmin$20040522201207$000036$$998$에러$10149474$5070928709212614031",
                "$");

        while(tokenizer.hasMoreTokensX())
        {
            System.out.println(tokenizer.nextToken());
        }
    }
}
