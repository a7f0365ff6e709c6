package com.lordara.license.textpattern;

/**
 * An unchecked exception used to indicate a syntax error
 * encountered while parsing regular expression.
 */
final
class PatternSyntaxException
    extends IllegalArgumentException
{

    /**
     * Constructs a new <tt>PatternSyntaxException</tt>.
     *
     * @param   description
     *          A description of the error
     *
     * @param   pattern
     *          The erroneous pattern
     *
     * @param   index
     *          The approximate index in the pattern of the error,
     *          or <tt>-1</tt> if the index is not known
     */
    public PatternSyntaxException(String description,
                                  String pattern,
                                  int    index) {
        // The parts are kept raw and the message is built on each getMessage call rather than
        // passed to super.
        this.description = description;
        this.pattern = pattern;
        this.index = index;
    }

    /**
     * Returns a multi-line string containing the description of the syntax
     * error and its index, the erroneous regular-expression pattern, and a
     * visual indication of the error index within the pattern.
     *
     * @return  The regular expression syntax error description.
     */
    @Override
    public final String getMessage() {
        // The platform line separator lets the caret line print under the pattern line.
        String nl = System.getProperty("line.separator");
        StringBuffer buf = new StringBuffer();
	buf.append(description);
        // A negative index means unknown, so both the "near index" text and the caret line are
        // left out.
        if (index >= 0) {
            buf.append(" near index ");
            buf.append(index);
        }
        buf.append(nl);
        buf.append(pattern);
        if (index >= 0) {
            buf.append(nl);
            // Example: index 3 gives three spaces, putting '^' under the fourth pattern character.
            for (int i = 0; i < index; i++) buf.append(' ');
            buf.append('^');
        }
        return buf.toString();
    }

    private final String description;
    private final int    index;
    private final String pattern;

}
