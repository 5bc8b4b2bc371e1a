/*
 * Builds log-style messages by replacing {} placeholders with arguments in order and {n}
 * placeholders with the argument at single-digit index n, rendering each through
 * DeepStringBuilder. Arguments that no placeholder used are appended after the text.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

import java.util.Arrays;

public class StringPrettyFormatter {

  @Deprecated
  public static String formatMessage(Object... args) {
    if (args == null)
      return "";

    StringBuilder stringBuilder = new StringBuilder();

    // The first argument is treated as the pattern only when it is a String and at least one more
    // argument follows; a lone String is never parsed for placeholders.
    if (args.length > 1 && args[0] instanceof String) {
      String format = (String) args[0];
      Object[] formatArgs = Arrays.copyOfRange(args, 1, args.length);
      stringBuilder.append(format(format, (Throwable) null, formatArgs));
    }
    else {
      for (int i=0; i<args.length; i++) {
        DeepStringBuilder.append(args[i], stringBuilder);
        stringBuilder.append(" ");
      }
    }

    return stringBuilder.toString().trim();
  }

  public static String format(String format, Object... args) {
    return format(format, (Throwable) null, args);
  }

  public static String format(String format, Throwable cause, Object... args) {
    StringBuilder formatted = new StringBuilder();
    // Records which arguments a placeholder consumed, so the leftovers can be appended at the end.
    boolean[] used = new boolean[args.length];
    int argumentIndex = 0;
    int length = format.length();

    for (int i=0; i<length; i++) {
      char c = format.charAt(i);

      boolean isPossibleFormatter = c == '{';
      boolean isEndOfString = i == length-1;

      if (isPossibleFormatter && !isEndOfString) {
        char nextChar = format.charAt(i+1);

        boolean isProperEndingFormatter = nextChar == '}';
        if (isProperEndingFormatter) {
          boolean isEnoughArgs = argumentIndex < args.length;
          // A {} with no argument left is dropped from the output rather than printed.
          if (isEnoughArgs) {
            used[argumentIndex] = true;
            DeepStringBuilder.append(args[argumentIndex++], formatted);
          }

          i++; // jump over signs
          continue;
        }

        boolean nextCharIsDigit = nextChar >= '0' && nextChar <= '9';
        // Only one digit is read, so {12} is not a placeholder and stays literal text.
        if (nextCharIsDigit) {
          boolean isEndOfStringAfterDigit = i+2 >= length;
          if (!isEndOfStringAfterDigit) {
            char charAfterDigit = format.charAt(i+2);

            isProperEndingFormatter = charAfterDigit == '}';
            if (isProperEndingFormatter) {
              // Indexed and sequential placeholders keep separate counters: format("{1}-{}", "x",
              // "y") puts y for {1} and x for {}, giving "y-x".
              int argIndex = nextChar - '0';
              boolean isEnoughArgs = argIndex < args.length;
              if (isEnoughArgs) {
                used[argIndex] = true;
                DeepStringBuilder.append(args[argIndex], formatted);
              }

              i += 2; // jump over signs
              continue;
            }
          }
        }
      }

      formatted.append(c);
    }
    if (cause != null) {
      formatted.append(' ');
      DeepStringBuilder.append(cause, formatted);
    }

    // append non-formatted arguments
    for (int i=0; i<args.length; i++) {
      if (!used[i]) {
        DeepStringBuilder.append(args[i], formatted);
        formatted.append(" ");
      }
    }

    return formatted.toString();
  }
}
