/*
 * Parses a time string into milliseconds: either plain seconds or hours:minutes:seconds,
 * optionally followed by a dot and a fraction whose first digits count. A cursor made of position
 * and currentChar walks the input, with '\0' standing for the end, so parse must consume the whole
 * string or it throws ParseException at the offending position.
 */
package com.evbetra.earl.tools;

import java.text.ParseException;

public class NPTParser {

    public final String input;
    public final int length;
    public int position;
    public char currentChar;

    public NPTParser(String input) {
        this.input = input;
        length = input.length();
        // Starting one before the string lets the first advance load index 0; an empty input reads
        // '\0' at once and parses to 0.
        position = -1;
        advance();
    }

    public final void expect(char c) throws ParseException {
        if (c != currentChar) {
            throw new ParseException("Unexpected character", position);
        }
    }

    public final int digitValue() {
        return currentChar - '0';
    }

    public final boolean isDigit() {
        return currentChar >= '0' && currentChar <= '9';
    }

    public final void advance() {
        ++position;
        currentChar = position >= length ? '\0' : input.charAt(position);
    }

    public final int readDigits() {
        int result = 0;
        while (isDigit()) {
            result = result * 10 + digitValue();
            advance();
        }
        return result;
    }

    public long parse() throws ParseException {
        long argFull = readDigits();
        if (currentChar == ':') {
            //got full hours, parse remaining M:S and concatenate in total seconds
            advance();
            long argMinutes = readDigits();
            expect(':');
            advance();
            long argSeconds = readDigits();
            // Example: "1:02:03.5" gives (1*60+2)*60+3 = 3723 seconds, then 3723000 ms, plus 5*100
            // from the fraction, for 3723500.
            argFull = (argFull * 60 + argMinutes) * 60 + argSeconds;
        }
        argFull *= 1000; //convert seconds to milliseconds
        if (currentChar == '.') {
            advance();
            int digitsAfterDot = 0;
            int multiplier = 100;
            //drop all digits we're unable to parse or digits after the first three ones
            while (digitsAfterDot <= 3 && isDigit()) {
                argFull += multiplier * digitValue();
                advance();
                ++digitsAfterDot;
                multiplier /= 10;
            }
            // Discards any further fraction digits so the end check below can pass.
            readDigits();
        }
        //check string end
        expect('\0');
        return argFull;
    }

}
