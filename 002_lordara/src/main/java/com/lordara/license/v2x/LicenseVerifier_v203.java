/*
 * Checks a product's license against the current run: host, then date period, then the caller's
 * class and method. The date and access checks each follow a level from the Product: 0 or below
 * skips the check, 1 prints a warning to the output stream and continues, 2 throws
 * LicenseException, and any other value throws an invalid-license-file exception. The
 * PeriodChecker says whether a check is due for a key, and a key is added to its history when that
 * check passes. The access check finds the caller from the stack trace, so it depends on the exact
 * call depth below doVerify.
 */
package com.lordara.license.v2x;

import com.lordara.license.KSDateFormat;
import com.lordara.license.LicenseException;
import com.lordara.license.LicenseVerifier;
import com.lordara.license.LocalSystem;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * check license content.
 *
 */
class LicenseVerifier_v203 implements LicenseVerifier {
    /**
     * Destination for level-1 warnings; it starts as System.out and setOut replaces it.
     */
    PrintStream outStream = null;
    Product prd = null;
    PeriodChecker pChecker = null;
    /**
     * Character offset in printed stack text where the caller's frame name begins; it is computed
     * on the first pre-1.4 lookup and shared by every instance.
     */
    private static int STATIC_STACK_POS = -1;

    LicenseVerifier_v203(Product product, PeriodChecker pChecker) {
        this.prd = product;
        this.pChecker = pChecker;
        outStream = System.out;
    }

    /**
     * checkAccess must be reached through this method, because stack lookup takes the frame four
     * levels below checkAccess's helper as the caller of doVerify.
     */
    public void doVerify() throws LicenseException {
        checkHost();
        checkValidate();
        checkAccess();
    }

    /**
     * 접근이 가능한 호스트인지 체크한다.
     *
     * @throws LicenseException
     */
    void checkHost() throws LicenseException {
        // Only warns, never throws, and only when the IP level is 1 and no granted IPs are set;
        // any other combination does nothing here.
        if (prd.getIpCheckLevel() == 1 && prd.getGrantIPs() == null) {
            outStream.println(prd.getName() + " (은)는 본 호스트에 허용된 라이센스 제품이 아닙니다.");
        }
    }

    /**
     * 프로그램 수행시간이 라이센스에 허용된 시간인지 체크한다.
     *
     * @exception LicenseException
     */
    public void checkValidate() throws LicenseException {
        if (prd.getValidDateCheckLevel() <= 0) {
            return;
        }

        // Skips the date check when the period checker reports that the "validate" key does not
        // need checking now.
        if (!pChecker.isNeedCheck("validate")) {
            return;
        }

        Date beforeDate = prd.getBeforeDate();
        Date afterDate = prd.getAfterDate();
        // Both bounds are required; if either is missing, the period counts as unlimited and the
        // check passes.
        if (beforeDate == null || afterDate == null) {
            // 사용기한 제한 없음.
        } else {
            final KSDateFormat sdf = new KSDateFormat("yyyy.MM.dd-HH:mm:ss");
            final Date currDate = new Date();
            // Both bounds are inclusive: a current time equal to either date passes.
            if (currDate.compareTo(beforeDate) < 0 || currDate.compareTo(afterDate) > 0) {
                if (prd.getValidDateCheckLevel() == 1) {
                    outStream.println(prd.getName() + " (은)는 라이센스 기간에 유효하지 않습니다." +
                            " (시작일:" + sdf.format(beforeDate) + ", 만료일:" + sdf.format(afterDate) + ")");
                    return;
                } else if (prd.getValidDateCheckLevel() == 2) {
                    throw new LicenseException(LicenseException.NOT_VALID_DATE, sdf.format(beforeDate) + "~" + sdf
                            .format(afterDate));
                } else {
                    throw new LicenseException(LicenseException.INVALID_LICENSEFILE,
                            "invalid check.validdate.level=" + prd.getValidDateCheckLevel());
                }
            }
        }

        // Reached only when the period passed or is unlimited; a level-1 warning returns above
        // without recording, so the next call checks again.
        pChecker.putHistroy("validate");
    }

    /**
     * 프로그램 수행동안 특정 클래스에 대해 접근이 제한되었는 지 체크한다.
     *
     * @exception LicenseException
     */
    public void checkAccess() throws LicenseException {
        String[] stack = null;
        String clsDec = null;
        String method = null;
        if (prd.getBlockCheckLevel() > 0) {
            // stack[0] is the caller's class name and stack[1] its method name.
            stack = getStack();
            clsDec = stack[0];
            method = stack[1];
            // The "!" prefix keeps the block-check key apart from the grant-check key for the same
            // method.
            if (!pChecker.isNeedCheck("!" + clsDec + "." + method)) {
                return;
            }

            boolean isBlockAPI = false;
            final List list = prd.getBlockAccess();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    final String ac = (String) list.get(i);
                    // An entry is either a bare class name, which covers every method, or
                    // Class{m1|m2}, which covers the listed methods; for example "a.B{run|stop}"
                    // gives class "a.B" and methods "run|stop". An entry with "{" needs a later
                    // "}".
                    final int startInd = ac.indexOf("{");
                    final int endInd = ac.indexOf("}");
                    String acClass = ac;
                    String acMethods = null;
                    if (startInd != -1) {
                        acClass = ac.substring(0, startInd);
                        acMethods = ac.substring(startInd + 1, endInd);
                    }

                    if (acClass.equals(clsDec)) {
                        if (acMethods != null) {
                            final StringTokenizer st = new StringTokenizer(acMethods, "|");
                            while ((st.hasMoreTokens())) {
                                final String func = st.nextToken();
                                // Both names are trimmed, so spaces around a method name in the
                                // entry are ignored.
                                if (method.trim().equals(func.trim())) {
                                    isBlockAPI = true;
                                }

                            }
                        } else {
                            // An entry without braces blocks the whole class.
                            isBlockAPI = true;
                        }
                    }
                }
            }

            if (isBlockAPI) {
                // 차단되었음.
                if (prd.getBlockCheckLevel() == 1) {
                    outStream.println(clsDec + "." + method + " 접근은 라이센스 정책에 유효하지 않습니다..");
                    return;
                } else if (prd.getBlockCheckLevel() == 2) {
                    throw new LicenseException(LicenseException.NOT_GRANTED_ACCESS, "!" + clsDec + "{" + method + "}");
                } else {
                    throw new LicenseException(LicenseException.INVALID_LICENSEFILE,
                            "invalid block.access.level=" + prd.getBlockCheckLevel());
                }
            }
        }

        // 접근이 차단 되었는지 아닌 지를 체크했음..

        if (prd.getAccessCheckLevel() <= 0) {
            return;
        }

        // Reuses the stack read during the block check, so the trace is taken at most once per
        // call.
        if (stack == null) {
            stack = getStack();
            clsDec = stack[0];
            method = stack[1];
        }
        if (!pChecker.isNeedCheck(clsDec + "." + method)) {
            return;
        }

        final List list = prd.getGrantAccess();
        // Without a grant list, every caller is allowed.
        if (list == null) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            final String ac = (String) list.get(i);
            final int startInd = ac.indexOf("{");
            final int endInd = ac.indexOf("}");
            String acClass = ac;
            String acMethods = null;
            if (startInd != -1) {
                acClass = ac.substring(0, startInd);
                acMethods = ac.substring(startInd + 1, endInd);
            }

            // The first matching entry records the key and returns; a class-only entry grants
            // every method of that class.
            if (acClass.equals(clsDec)) {
                if (acMethods == null) {
                    pChecker.putHistroy(clsDec + "." + method);
                    return;
                }

                final StringTokenizer st = new StringTokenizer(acMethods, "|");
                while ((st.hasMoreTokens())) {
                    final String func = st.nextToken();
                    if (method.trim().equals(func.trim())) {
                        pChecker.putHistroy(clsDec + "." + method);
                        return;
                    }

                }

            }
        }

        // 전체 라이센스 정책 목록 중에 클래스 패스명이 일치하지 않았을 경우.
        // 접근이 허용 되지 않았음.
        if (prd.getAccessCheckLevel() == 1) {
            outStream.println(clsDec + "." + method + " 접근은 라이센스 정책에 유효하지 않습니다.");
            return;
        } else if (prd.getAccessCheckLevel() == 2) {
            throw new LicenseException(LicenseException.NOT_GRANTED_ACCESS, clsDec + "{" + method + "}");
        } else {
            throw new LicenseException(LicenseException.INVALID_LICENSEFILE,
                    "invalid check.access.level=" + prd.getAccessCheckLevel());
        }
    }

    private String[] getStack() {
        // Java 1.4 or later uses the structured stack trace; older runtimes parse the printed
        // trace text.
        if (LocalSystem.getJavaVersion() >= 1.4f) {
            return getStackJ14H();
        }

        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        new Throwable().printStackTrace(pw);
        final String printedStack = sw.toString();

        // 최초 한번만 분석함.
        if (STATIC_STACK_POS == -1) {
            // Finds the doVerify frame, then the next "at " after it, which starts the frame of
            // doVerify's caller; the +3 skips past "at ". Caching this offset relies on the frames
            // above it printing the same text on each call.
            final int currLineIndex = printedStack.indexOf(" com.lordara.license.v2x.LicenseVerifier_v203.doVerify");
            STATIC_STACK_POS = printedStack.indexOf("at ", currLineIndex) + 3;
            if (STATIC_STACK_POS == -1) {
                System.out.println("Can't find com.lordara.license.v2x.LicenseVerifier_v203.class stack. \n\t ->" +
                        " Except this class from obfuscate list.");
            }
        }

        // A frame reads like "pkg.Cls.method(File.java:10)": the first "(" ends the method name,
        // and the last "." before it splits class from method, giving "pkg.Cls" and "method".
        final int targetAPIEndIndex = printedStack.indexOf("(", STATIC_STACK_POS);
        final int targetAPIMethodIndex = printedStack.lastIndexOf(".", targetAPIEndIndex);
        final String[] rStr = new String[2];
        rStr[0] = printedStack.substring(STATIC_STACK_POS, targetAPIMethodIndex);
        rStr[1] = printedStack.substring(targetAPIMethodIndex + 1, targetAPIEndIndex);
        return rStr;
    }

    private String[] getStackJ14H() {
        final StackTraceElement[] stackElements = new Throwable().getStackTrace();
        // Index 4 skips this method, getStack, checkAccess and doVerify, which leaves the caller
        // of doVerify.
        return new String[] { stackElements[4].getClassName(), stackElements[4].getMethodName() };
    }

    public void setOut(OutputStream out) {
        // A PrintStream is used as given; any other stream is wrapped so that warnings can use
        // println.
        if (out instanceof PrintStream) {
            outStream = (PrintStream) out;
        } else {
            outStream = new PrintStream(out);
        }
    }
}
