/*
 * Turns mixed English text into plain words for scoring. processText first spells out numbers
 * through replaceNumber and the nested EnglishNumberReader, then passes the result to splitText.
 * splitText maps CJK punctuation to ASCII, blanks other non-ASCII characters and bracketed
 * content, and strips punctuation, but keeps thousands commas, decimal points, abbreviation dots
 * and listed phonetic symbols. Most steps protect the characters to keep with the '^' placeholder,
 * replace the rest, then restore them. Every replacement swaps one character for one, so offsets
 * from a matcher on an earlier string stay valid on the edited one.
 */
package com.youdao.ydvoicescore.engine;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextProcessor {
    /**
     * Placeholder for a comma, dot or hyphen during a blanket replace. It is turned back at the
     * end, so any '^' already in the input also comes out as that restored character.
     */
    static final char unusedChar = '^';

    public static String processText(String inputText) {
        return splitText(replaceNumber(inputText));
    }

    /**
     * Spells out every decimal, then every integer, by rescanning the whole string after each
     * single replacement.
     */
    public static String replaceNumber(String word) {
        String result = word;
        Matcher matcher;
        // Decimals must go first: the integer pass alone would turn "3.5" into "three . five".
        for (; ; ) {
            matcher = FRACTIONAL_PATTERN.matcher(word);
            if (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                result = "";
                // The spelled number is padded with spaces so it never joins a neighbour, e.g.
                // "abc12" becomes "abc twelve".
                if (start > 0) {
                    result += word.substring(0, start) + " ";
                }
                // Grouping commas are dropped before parsing: "1,200.75" gives readInt(1200) =
                // "one thousand and two hundred", then " point seven five".
                String number = matcher.group().replace(",", "");
                int dot = number.indexOf(".");
                result += EnglishNumberReader.readInt(Long.parseLong(number.substring(0, dot)));
                result += " point ";
                result += EnglishNumberReader.readFrac(number.substring(dot + 1));
                if (end < word.length()) {
                    result += " " + word.substring(end);
                }
                // The loop ends because each pass removes a number's digits and inserts only
                // letters.
                word = result;
            } else {
                break;
            }
        }

        for (; ; ) {
            matcher = INTEGER_PATTERN.matcher(word);
            if (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                result = "";
                if (start > 0) {
                    result += word.substring(0, start) + " ";
                }
                String number = matcher.group().replace(",", "");
                // A comma-grouped value beyond the long range makes parseLong throw
                // NumberFormatException, which propagates to the caller.
                result += EnglishNumberReader.readInt(Long.parseLong(number));

                if (end < word.length()) {
                    result += " " + word.substring(end);
                }
                word = result;
            } else {
                break;
            }
        }
        // If neither pattern ever matched, result still holds the input unchanged.
        return result;
    }

    // 需要把所有的中文符号全部转换为英文符号
    public static String splitText(String inputText) {
        String tmpText = inputText;
        // This must run before the ASCII filter below, or CJK punctuation such as '。' would become
        // a blank before it could be treated as a full stop.
        tmpText = fullToHalf(tmpText);
        for (int i = 0; i < tmpText.length(); i++) {
            // Characters outside printable ASCII (' ' to '~') become spaces one for one, keeping
            // the length. Phonetic letters in PHONE_SET are kept.
            if (tmpText.charAt(i) > '~' || tmpText.charAt(i) < ' ') {
                if (!PHONE_SET.contains(String.valueOf(tmpText.charAt(i)))) {
                    tmpText = tmpText.substring(0, i) + " " + tmpText.substring(i + 1);

                }
            }
        }
        // Brackets are blanked before any punctuation is touched, so a bracketed span vanishes
        // whole, nested ones included.
        tmpText = removeBracketsTriangle(tmpText);
        tmpText = removeBracketsSquare(tmpText);
        tmpText = removeBracketsCircle(tmpText);
        // Commas are handled before the other symbols so that thousands separators inside numbers
        // survive.
        tmpText = removeComma(tmpText);
        tmpText = tmpText.replace('?', ' ');
        tmpText = tmpText.replace('!', ' ');
        tmpText = tmpText.replace('\"', ' ');
        tmpText = tmpText.replace(':', ' ');
        tmpText = tmpText.replace(';', ' ');
        tmpText = tmpText.replace('*', ' ');
        tmpText = tmpText.replace('#', ' ');
        tmpText = tmpText.replace('\\', ' ');
        tmpText = tmpText.replace('/', ' ');
        // Only quotes next to a space become blanks, so inner apostrophes as in "don't" stay.
        tmpText = tmpText.replace(" '", "  ");
        tmpText = tmpText.replace("' ", "  ");
        if (tmpText.startsWith("'")) {
            tmpText = tmpText.substring(1);
        }
        // The stop positions are collected but discarded; only the text is returned.
        Set<Integer> stops = new HashSet<>();
        tmpText = processFullStops(tmpText, stops);
        return tmpText.trim();
    }

    /**
     * True when word1 contains a letter or digit and, uppercased, contains word2. word2 is not
     * case-folded, so any lowercase ASCII letter in it prevents a match.
     */
    public static boolean matchWord(String word1, String word2) {
        if (word1.matches(".*[0-9a-zA-Z]+.*")) {
            word1 = word1.toUpperCase();
            String halfWord1 = fullToHalf(word1);
            if (halfWord1.trim().length() == 0) {
                return false;
            }
            return word1.contains(word2) || halfWord1.contains(word2);
        }
        return false;
    }

    /**
     * Maps the listed CJK punctuation to ASCII one character for one. All other characters are
     * left as they are.
     */
    public static String fullToHalf(String inputText) {
        String tmpText = inputText;
        tmpText = tmpText.replace('？', '?');
        tmpText = tmpText.replace('！', '!');
        tmpText = tmpText.replace('“', '\"');
        tmpText = tmpText.replace('”', '\"');
        tmpText = tmpText.replace('：', ':');
        tmpText = tmpText.replace('；', ';');
        tmpText = tmpText.replace('‘', '\'');
        tmpText = tmpText.replace('’', '\'');
        tmpText = tmpText.replace('，', ',');
        tmpText = tmpText.replace('。', '.');
        tmpText = tmpText.replace('《', '<');
        tmpText = tmpText.replace('》', '>');
        tmpText = tmpText.replace('【', '[');
        tmpText = tmpText.replace('】', ']');
        tmpText = tmpText.replace('—', '-');
        tmpText = tmpText.replace('、', ',');
        return tmpText;
    }

    /**
     * Returns length spaces; zero or a negative length gives "".
     */
    private static String getBlankStr(int length) {
        String result = "";
        for (int i = 0; i < length; i++) {
            result += " ";
        }
        return result;
    }

    /**
     * Overwrites every match with spaces of equal length. The inner loop keeps using the matcher
     * built on the previous string, which works only because blanking keeps offsets fixed.
     */
    public static String removeBrackets(String inputText, Pattern pattern) {

        String tmpText = inputText;
        Matcher matcher;
        // The patterns exclude inner brackets, so nesting needs repeated passes: "(a (b) c)" loses
        // "(b)" first, then "(a     c)". An empty pair "()" never matches and stays.
        for (; ; ) {
            matcher = pattern.matcher(tmpText);
            if (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                tmpText = tmpText.substring(0, start) + getBlankStr(end - start) + tmpText.substring(end);
                while (matcher.find()) {
                    start = matcher.start();
                    end = matcher.end();
                    tmpText = tmpText.substring(0, start) + getBlankStr(end - start) + tmpText.substring(end);
                }
            } else {
                return tmpText;
            }
        }
    }

    public static String removeBracketsTriangle(String inputText) {
        return removeBrackets(inputText, triangleBracketPattern);
    }

    public static String removeBracketsCircle(String inputText) {
        return removeBrackets(inputText, circleBracketPattern);
    }

    public static String removeBracketsSquare(String inputText) {
        return removeBrackets(inputText, squareBracketPattern);
    }

    /**
     * Keeps hyphens inside alphanumeric compounds such as "x-ray" and turns every other hyphen
     * into a space.
     */
    public static String removeSlash(String inputText) {
        String regExpresion = "[0-9a-zA-Z]+([-][0-9a-zA-Z]+)+";
        Pattern pattern = Pattern.compile(regExpresion);
        Matcher matcher = pattern.matcher(inputText);
        String tmpText = inputText;
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // The compound's hyphens are hidden as '^' so the blanket replace below skips them.
            tmpText = tmpText.substring(0, start) + tmpText.substring(start, end).replace('-', unusedChar) + tmpText.substring(end);
        }
        tmpText = tmpText.replace('-', ' ');
        tmpText = tmpText.replace(unusedChar, '-');
        return tmpText;
    }

    /**
     * Keeps commas that group digits in threes and turns every other comma into a space, e.g.
     * "1,000,200 apples, pears" becomes "1,000,200 apples  pears".
     */
    public static String removeComma(String inputText) {
        String regExpresion = "[0-9]{1,3}+(,[0-9]{3}+)+(\\.[0-9]+){0,1}";
        Pattern pattern = Pattern.compile(regExpresion);
        Matcher matcher = pattern.matcher(inputText);
        String tmpText = inputText;
        while (matcher.find()) {

            int start = matcher.start();
            int end = matcher.end();
            // , before numbers
            int tmpBegin = start;
            // A digit right before the match means it began inside a longer run, as in "1234,567"
            // matching "234,567". Its first comma is then blanked, giving "1234 567".
            if (tmpBegin > 0 && Character.isDigit(tmpText.charAt(tmpBegin - 1))) {
                int k = tmpText.indexOf(',', start);
                if (k == -1 || k >= end) {
                    continue;
                }
                tmpText = tmpText.substring(0, k) + ' ' + tmpText.substring(k + 1);
            }
            // , before alphabet
            int tmpEnd = end;
            // When a digit or letter follows the match and it has no decimal part, its last comma
            // is blanked.
            if (tmpEnd < tmpText.length()) {
                char tmpChar = tmpText.charAt(tmpEnd);
                if (Character.isDigit(tmpChar) || (tmpChar >= 'A' && tmpChar <= 'Z') || (tmpChar >= 'a' && tmpChar <= 'z')) {
                    int k = tmpText.indexOf('.', start);
                    if (k == -1 || k > end) {
                        k = tmpText.lastIndexOf(',', end);
                        tmpText = tmpText.substring(0, k) + ' ' + tmpText.substring(k + 1);
                    }
                }
            }
            // The commas left in the match are protected as '^' and restored after the blanket
            // replace.
            tmpText = tmpText.substring(0, start) + tmpText.substring(start, end).replace(',', unusedChar) + tmpText.substring(end);
        }
        tmpText = tmpText.replace(',', ' ').replace(unusedChar, ',');
        return tmpText;
    }

    /**
     * Turns every dot into a space except those in decimals, listed abbreviations and
     * capital-letter initialisms. stops receives the index of each abbreviation's final dot; all
     * edits are one for one, so those indices hold in the returned string.
     */
    public static String processFullStops(String inputText, Set<Integer> stops) {
        String tmpText = inputText;

        //数字中的点 不去掉
        String regExpresion = "(0|([1-9][0-9]*))\\.[0-9]+";
        Pattern pattern = Pattern.compile(regExpresion);
        Matcher matcher = pattern.matcher(tmpText);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // . before digits
            int k = start;
            // A digit before the match means a longer run such as "05.3". Its dot is blanked ("05
            // 3"); otherwise the decimal's dots are protected.
            if (k > 0 && Character.isDigit(tmpText.charAt(k - 1))) {
                k = tmpText.indexOf('.', start);
                tmpText = tmpText.substring(0, k) + ' ' + tmpText.substring(k + 1);
            } else
                tmpText = tmpText.substring(0, start) + tmpText.substring(start, end).replace('.', unusedChar) + tmpText.substring(end);
        }

        //处理常见的缩写
        for (String abbr : abbrs) {
            // Plain substring search, so an entry also matches where a longer word ends with it.
            // "nov." keeps its dot through "v.".
            int start = tmpText.indexOf(abbr, 0);
            while (start >= 0) {
                int end = start + abbr.length();
                tmpText = tmpText.substring(0, start) + abbr.substring(0, abbr.length() - 1) + unusedChar + tmpText.substring(end);
                stops.add(end - 1);
                start = tmpText.indexOf(abbr, start + abbr.length());
            }
        }

        //处理缩写
        matcher = Pattern.compile("([A-Z]\\.){2,}[A-Z]*").matcher(tmpText);
        // Finds runs of at least two capital-dot pairs, optionally ending in capitals, such as
        // "U.S.A.".
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // Only a run ending in a dot records a stop; the match offsets still apply because the
            // edit below keeps the length.
            if (tmpText.charAt(end - 1) == '.') {
                stops.add(matcher.end() - 1);
            }
            tmpText = tmpText.substring(0, start) + matcher.group().replace('.', unusedChar) + tmpText.substring(end);
        }
        // Remaining dots become spaces, then the protected ones are restored.
        tmpText = tmpText.replace('.', ' ').replace(unusedChar, '.');
        return tmpText;
    }

    /**
     * Once a letters-digit-letters pattern is found anywhere, every '2' and '4' in the whole
     * string is replaced, those outside the match included: "b2b" gives "b-to-b".
     */
    public static String addSlash(String inputStr) {
        String regExpresion = "[a-zA-Z]+[4|2][a-zA-Z]+";
        Pattern pattern = Pattern.compile(regExpresion);
        Matcher matcher = pattern.matcher(inputStr);
        String resultStr = inputStr;
        if (matcher.find()) {
            resultStr = resultStr.replace("2", "-to-");
            resultStr = resultStr.replace("4", "-for-");
        }
        return resultStr;
    }

    /**
     * Spells numbers in English words, joining groups with "and" as in British usage.
     */
    private static class EnglishNumberReader {

        final static String MILLION = "million";
        final static String TRILLION = "trillion";
        final static String BILLION = "billion";
        final static String QUADRILLION = "quadrillion";
        final static String QUINTILLION = "quintillion";
        final static String HUNDRED = "hundred";
        final static String THOUSAND = "thousand";
        final static long ONE_HUNDRED = 100;
        final static long ONE_THOUSAND = 1000;
        final static long ONE_MILLION = 1000000;
        final static long ONE_BILLION = 1000000000; //10^9
        final static long ONE_TRILLION = 1000000000000L; //10^12
        final static long ONE_QUADRILLION = 1000000000000000L;
        final static long ONE_QUINTILLION = 1000000000000000000L;
        final static String ZERO = "zero";
        /**
         * Indexed directly by values 0 to 19, and by single digits in readFrac.
         */
        final static String less20[] = {
                "zero", "one", "two", "three", "four",
                "five", "six", "seven", "eight", "nine",
                "ten", "eleven", "twelve", "thirteen", "fourteen",
                "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"
        };
        /**
         * Tens from twenty upward; index is tens digit minus two.
         */
        final static String TYs[] = {"twenty", "thirty", "forty", "fifty",
                "sixty", "seventy", "eighty", "ninety"};

        /**
         * Adds " and " only if sub has none yet, so 1200020 reads "one million two hundred
         * thousand and twenty", not "one million and two hundred thousand and twenty".
         */
        private static String cat(String org, String sub) {
            if (sub.contains(" and "))
                return org + " " + sub;
            else
                return org + " and " + sub;
        }

        /**
         * Recursive: picks the largest scale below num, spells the quotient recursively and
         * appends the scale word. Any remainder is joined via cat, or with " and " below a
         * thousand: 342 gives "three hundred and forty-two".
         */
        public static String readInt(long num) {
            String res = "";
            // A negative value gets "minus " and is read as its absolute value.
            if (num < 0) {
                res = "minus ";
                num = -num;
            }
            if (num < 20) {
                res += less20[(int) num];
            } else if (num < ONE_HUNDRED) {
                // Below 100, e.g. 45: tens 45/10-2 = 2 gives "forty", unit 5 adds "-five".
                int l = (int) num % 10;
                res += TYs[(int) num / 10 - 2];
                if (l > 0)
                    res += "-" + less20[(int) num % 10];
            } else if (num < ONE_THOUSAND) {
                long l = num % ONE_HUNDRED;
                res += less20[(int) num / (int) ONE_HUNDRED] + " " + HUNDRED;
                if (l > 0)
                    res += " and " + readInt(l);
            } else if (num < ONE_MILLION) { // 10^6
                long l = num % (ONE_THOUSAND);
                res += readInt(num / ONE_THOUSAND) + " " + THOUSAND;
                if (l > 0) {
                    res = cat(res, readInt(l));
                }
            } else if (num < ONE_BILLION) { // 10^9
                long l = num % (ONE_MILLION);
                res += readInt(num / ONE_MILLION) + " " + MILLION;
                if (l > 0) {
                    res = cat(res, readInt(l));
                }
            } else if (num < ONE_TRILLION) { // 10^12
                // The remainder is below 10^9, so the int cast cannot overflow.
                int l = (int) (num % ONE_BILLION);
                res += readInt(num / ONE_BILLION) + " " + BILLION;

                if (l > 0) {
                    res = cat(res, readInt(l));
                }
            } else if (num < ONE_QUADRILLION) { // 10^15
                long l = (num % ONE_TRILLION);
                res += readInt(num / ONE_TRILLION) + " " + TRILLION;
                if (l > 0) {
                    res = cat(res, readInt(l));
                }
            } else if (num < ONE_QUINTILLION) { // 10^18
                long l = (num % ONE_QUADRILLION);
                res += readInt(num / ONE_QUADRILLION) + " " + QUADRILLION;
                if (l > 0) {
                    res = cat(res, readInt(l));
                }
            } else {
                // Covers 10^18 up to the long maximum; the quotient is at most 9.
                long l = (num % ONE_QUINTILLION);
                res += readInt(num / ONE_QUINTILLION) + " " + QUINTILLION;
                if (l > 0) {
                    res = cat(res, readInt(l));
                }
            }
            return res;
        }

        /**
         * Reads each digit separately, so leading zeros survive: "05" gives "zero five".
         * Non-digits are skipped.
         */
        public static String readFrac(String frac) {
            StringBuilder res = new StringBuilder();
            for (int i = 0; i < frac.length(); i++) {
                char ch = frac.charAt(i);
                if (ch >= '0' && ch <= '9') {
                    if (res.length() > 0)
                        res.append(' ');
                    res.append(less20[ch - '0']);
                }
            }
            return res.toString();
        }

        /**
         * Checks the half-open range [start, end); an empty range returns true.
         */
        public static boolean allDigits(String str, int start, int end) {
            for (int i = start; i < end; i++) {
                char ch = str.charAt(i);
                if (ch < '0' || ch > '9')
                    return false;
            }
            return true;
        }

        /**
         * Reads a signed number with optional grouping commas and decimal part, e.g. "-1,234.5"
         * gives "minus one thousand two hundred and thirty-four dot five". Returns null if the
         * fraction has a non-digit or the integer part cannot parse.
         */
        public static String read(String num) {
            String s = num.trim();
            boolean minus = false;
            if (s.charAt(0) == '+' || s.charAt(0) == '-') {
                if (s.charAt(0) == '-') {
                    minus = true;
                } else {
                    minus = false;
                }
                s = s.substring(1);
            }
            String fracPart = "";
            int p = s.indexOf('.');
            // Splits at the first dot; without one the whole string is the integer part.
            if (p >= 0 && p < s.length()) {
                fracPart = s.substring(p + 1);
                if (!EnglishNumberReader.allDigits(fracPart, 0, fracPart.length()))
                    return null;
            } else {
                p = s.length();
            }
            StringBuilder res = new StringBuilder();
            // With an empty integer part, as in ".5", only the fraction is read.
            String intPart = s.substring(0, p).replaceAll(",", "");
            if (intPart.length() > 0) {
                try {
                    long intValue = Long.parseLong(intPart);
                    if (minus)
                        intValue = -intValue;
                    res.append(EnglishNumberReader.readInt(intValue));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            if (fracPart.length() > 0) {
                res.append(" dot ");
                res.append(EnglishNumberReader.readFrac(fracPart));
            }
            return res.toString();
        }
    }

    /**
     * 1 to 3 digits, then optional ",ddd" groups; possessive quantifiers take digits without
     * backtracking.
     */
    private static final Pattern INTEGER_PATTERN = Pattern.compile("[0-9]{1,3}+(,[0-9]{3}+)*");
    /**
     * Same as INTEGER_PATTERN plus a mandatory dot and fraction digits.
     */
    private static final Pattern FRACTIONAL_PATTERN = Pattern.compile("[0-9]{1,3}+(,[0-9]{3}+)*\\.[0-9]+");


    /**
     * Filled from abbrevs in the static block; processFullStops walks it in HashSet order.
     */
    final static Set<String> abbrs = new HashSet<>();
    static String[] abbrevs = {"Adj.", "Adm.", "Adv.", "Apr.", "Asst.", "Aug.", "Ave.", "Bldg.", "Brig.",
            "Bros.", "Capt.", "Cmdr.", "Col.", "Comdr.", "Con.", "Corp.", "Cpl.", "Dec.",
            "Dr.", "Ens.", "Feb.", "Gen.", "Gov.", "Hon.", "Hosp.", "Insp.", "Jan.", "Jul.", "Jun.",
            "Lt.", "Maj.", "Mar.", "Messrs.", "Miss.", "Mlle.", "Mme.", "Mr.", "Mrs.", "Ms.",
            "Msgr.", "Nov.", "Oct.", "Op.", "Ord.", "Pfc.", "Ph.", "Prof.", "Pvt.", "Rep.", "Reps.",
            "Res.", "Rev.", "Rt.", "Sen.", "Sens.", "Sept.", "Sgt.", "Sr.", "St.", "Supt.", "Surg.",
            "adj.", "v.", "vs."
    };
    /**
     * Phonetic letters that splitText keeps although they are outside ASCII.
     */
    static String[] PHONETICS = {"ɑ", "æ", "ʌ", "ʊ", "ɔ", "ə", "ɪ", "ɛ", "ɒ", "ɝ", "ʃ", "ð", "ʒ", "ŋ", "θ"};
    final static Set<String> PHONE_SET = new HashSet<>();

    static {
        // Fills the lookup sets before any method can run.
        for (String abbr : abbrevs) {
            abbrs.add(abbr);
        }
        for (String tmp : PHONETICS) {
            PHONE_SET.add(tmp);
        }
    }

    /**
     * Each pattern matches one innermost pair holding at least one character and no bracket of the
     * same kind.
     */
    private static Pattern triangleBracketPattern = Pattern.compile("\\<[^\\>\\<]+\\>");
    private static Pattern circleBracketPattern = Pattern.compile("\\([^\\)\\(]+\\)");
    private static Pattern squareBracketPattern = Pattern.compile("\\[[^\\]\\[]+\\]");

    /**
     * Prints processText on a sample; "1,000,200,000" reads "one billion and two hundred
     * thousand".
     */
    public static void main(String[] args) {
        String text = "1,000,200,000 hello world 100 1,200,020 10,001";
        System.out.println(TextProcessor.processText(text));
    }
}
