/*
 * Converts numeric type codes, given as strings, into display text taken from the app's Android
 * string resources. The main method parses a sub-type code and maps it either to one fixed string
 * or to a type string followed by a digit string. When the sub-type is blank, unparseable,
 * unlisted, or a lookup throws, it falls back to the main-type mapper using a second code. A
 * separate mapper turns language codes into language names. The only state is the Context passed
 * at construction, which every lookup reads.
 */
package com.dalmelia.scan;

import android.content.Context;
import android.util.Log;

import com.dalmelia.contants.Contants;
import com.app.appstoreclient.R;

/**
 * Each method reads its resources from the stored Context at call time, so a ChatType built with
 * one Context keeps returning that Context's localized strings. No call order is required between
 * the three mappers.
 */
public class ChatType implements Contants {
    /**
     * Every resource lookup below goes through this field, so it must be non-null before any
     * mapper is called.
     */
    public Context context;
    /**
     * Stores the given Context as is; nothing is checked here, so a null Context only fails later,
     * at the first lookup.
     */
    public ChatType(Context context){
        this.context=context;
    }
    /**
     * Resolves the display text for sub-type code str, using main-type code strBig only as a
     * fallback. Example: str " 12 " trims to "12", parses to 12 and yields the aokeliusis string
     * followed by the zero string. Example: str "x" fails to parse, so the result is
     * bigChatType(strBig), which for strBig "2" is the aokeliusi string.
     */
    public String chatType(String str, String strBig) {
        // Every path below assigns this before the return, whether through a switch case, the
        // default, the catch or the else branch.
        String chatType;
        // Runs on every call, before any checks. A null str is concatenated as the text "null", so
        // logging itself cannot throw.
        Log.e("quhw","子类型"+str);
        // A null str counts as blank, so it takes the main-type fallback.
        String appType = str == null ? "" : str.trim();
        // Only the length check matters: the reference comparisons with "" and null come after
        // trim(), so a null, empty or whitespace-only str is what this branch sends to the else path.
        if (appType.length() > 0 && appType!="" && appType!=null) {
            // The try wraps both the parse and every resource lookup in the switch, so an
            // exception from either one leads to the same main-type fallback.
            try {
                // parseInt accepts an optional leading sign, so "+5" gives 5 and "-1" gives -1.
                // Text such as "5.0", "1 2" or a value outside the int range throws
                // NumberFormatException, which the catch handles.
                int typeInt = Integer.parseInt(appType);
                // Codes 0 to 6 map to one fixed string each. Codes from 8 up build the text by
                // concatenating a type string and a digit string, with no separator between them.
                switch (typeInt) {
                    // Code 0 has a string of its own here, but bigChatType has no "0" branch, so 0
                    // is only recognised as a sub-type.
                    case 0:
                        chatType = context.getResources().getString(R.string.tongyongs);
                        break;
                    case 1:
                        chatType = context.getResources().getString(R.string.kes);
                        break;
                    case 2:
                        chatType = context.getResources().getString(R.string.aokeliusis);
                        break;
                    case 3:
                        chatType =context.getResources().getString(R.string.zhumulangmas);
                        break;
                    case 4:
                        chatType = context.getResources().getString(R.string.hongwans);
                        break;
                    case 5:
                        chatType = context.getResources().getString(R.string.boyas);
                        break;
                    case 6:
                        chatType = context.getResources().getString(R.string.yas);

                        break;
                    // Example: code 8 returns the kes string immediately followed by the zero
                    // string. Codes 8 to 10 and 24 to 30 all begin with kes.
                    case 8:
                        chatType=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.zero);
                        break;
                    case 9:
                        chatType=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.one);
                        break;
                    case 10:
                        chatType=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.nine);
                        break;
                    // The digit suffix is picked per case and does not follow the code's
                    // arithmetic: 11 gives one, 12 gives zero, and 13 onward give two upward.
                    case 11:
                        chatType=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.one);
                        break;
                    case 12:
                        chatType=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.zero);
                        break;
                    case 13:
                        chatType=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.two);
                        break;
                    case 14:
                        chatType=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.three);
                        break;
                    case 15:
                        chatType=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.four);
                        break;
                    case 16:
                        chatType=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.five);
                        break;
                    // Code 17 has no case of its own, so it reaches the default and the main-type
                    // fallback.
                    case 18:
                        chatType=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.six);
                        break;
                    case 19:
                        chatType=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.seven);
                        break;
                    case 20:
                        chatType=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.eight);
                        break;
                    case 21:
                        chatType=context.getResources().getString(R.string.aokeliusis)+context.getResources().getString(R.string.nine);
                        break;
                    // Codes 22 and 23 have no cases, so they also go to the default.
                    case 24:
                        chatType=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.two);
                        break;
                    case 25:
                        chatType =context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.three);
                        break;
                    case 26:
                        chatType=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.four);
                        break;
                    case 27:
                        chatType=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.five);
                        break;
                    case 28:
                        chatType=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.six);
                        break;
                    case 29:
                        chatType=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.seven);

                        break;
                    case 30:
                        chatType = context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.eight);
                        break;
                    // Code 31 has no case, so it falls back as well. Codes 32 to 41 give the
                    // zhumulangmas string followed by zero through nine in order.
                    case 32:
                        chatType =context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.zero);
                        break;
                    case 33:
                        chatType =context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.one);
                        break;
                    case 34:
                        chatType =context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.two);
                        break;
                    case 35:
                        chatType =context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.three);
                        break;
                    case 36:
                        chatType =context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.four);
                        break;
                    case 37:
                        chatType =context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.five);
                        break;
                    case 38:
                        chatType =context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.six);
                        break;
                    case 39:
                        chatType =context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.seven);

                        break;
                    case 40:
                        chatType =context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.eight);
                        break;
                    case 41:
                        chatType =context.getResources().getString(R.string.zhumulangmas)+context.getResources().getString(R.string.nine);
                        break;
                    case 42:
                        // Codes 42 to 51 give the hongwans string followed by zero through nine in
                        // order.
                        chatType=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.zero);
                        break;
                    case 43:
                        chatType=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.one);
                        break;
                    case 44:
                        chatType=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.two);
                        break;
                    case 45:
                        chatType =context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.three);
                        break;
                    case 46:
                        chatType=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.four);
                        break;
                    case 47:
                        chatType =context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.five);
                        break;
                    case 48:
                        chatType =context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.six);
                        break;
                    case 49:
                        chatType =context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.seven);

                        break;
                    case 50:
                        chatType =context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.eight);
                        break;
                    case 51:
                        chatType=context.getResources().getString(R.string.hongwans)+context.getResources().getString(R.string.nine);
                        break;
                    case 52:
                        // Codes 52 to 61 give the boyas string followed by zero through nine in
                        // order.
                        chatType =context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.zero);
                        break;
                    case 53:
                        chatType=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.one);
                        break;
                    case 54:
                        chatType=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.two);
                        break;
                    case 55:
                        chatType=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.three);
                        break;
                    case 56:
                        chatType=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.four);
                        break;
                    case 57:
                        chatType=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.five);
                        break;
                    case 58:
                        chatType =context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.six);
                        break;
                    case 59:
                        chatType =context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.seven);

                        break;
                    case 60:
                        chatType=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.eight);
                        break;
                    case 61:
                        chatType=context.getResources().getString(R.string.boyas)+context.getResources().getString(R.string.nine);
                        break;
                    case 62:
                        // Codes 62 to 71 give the yas string followed by zero through nine in
                        // order.
                        chatType=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.zero);
                        break;
                    case 63:
                        chatType =context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.one);
                        break;
                    case 64:
                        chatType=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.two);
                        break;
                    case 65:
                        chatType=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.three);
                        break;
                    case 66:
                        chatType =context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.four);
                        break;
                    case 67:
                        chatType =context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.five);
                        break;
                    case 68:
                        chatType=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.six);
                        break;
                    case 69:
                        chatType=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.seven);
                        break;
                    case 70:
                        chatType=context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.eight);
                        break;
                    case 71:
                        chatType =context.getResources().getString(R.string.yas)+context.getResources().getString(R.string.nine);
                        break;
                    case 72:
                        chatType=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.one);
                        break;
                    case 73:
                        chatType=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.one);
                        break;
                    case 74:
                        chatType=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.two);
                        break;
                    case 75:
                        chatType=context.getResources().getString(R.string.kes)+context.getResources().getString(R.string.two);
                        break;
                    // Any code without a case ends up here: 7, 17, 22, 23, 31, negative numbers
                    // and anything above 75.
                    default:
                        // This call runs inside the try. If it throws, for example because strBig
                        // is null, the catch below calls it again with the same argument.
                        chatType =bigChatType(strBig);
                        break;
                }
            } catch (Exception e) {
                // Catches NumberFormatException from the parse and any exception from a resource
                // lookup. A null strBig throws again here, outside the try, so the exception
                // leaves the method.
                chatType =bigChatType(strBig);
                // The stack trace is printed only after the fallback has returned. If that
                // fallback throws, the trace is never printed.
                e.printStackTrace();
            }
        }else{
            // Reached when str is null, empty or only whitespace. The sub-type is ignored and the
            // main-type code alone decides the result.
            chatType =bigChatType(strBig);
        }

        // The result is always either a resolved resource string or whatever bigChatType returns,
        // which can be strBig itself unchanged.
        return chatType;
    }
    /**
     * 大类型
     */
    public String bigChatType(String str) {
        // Starting from the input means any unmatched code is returned unchanged, so "7" returns
        // "7" and "" returns "". A null str throws NullPointerException at the first equals call.
        String chatType = str;
        // Matching is exact and does not trim, so " 1" or "01" matches no branch and comes back
        // unchanged.
        if (chatType.equals("1")) {
            // Uses the singular resources (ke, aokeliusi, and so on), not the plural ones that
            // chatType uses for codes 1 to 6. So the same code can display differently depending
            // on which method resolves it.
            chatType = context.getString(R.string.ke);
        } else if (chatType.equals("2")) {
            chatType = context.getString(R.string.aokeliusi);
        } else if (chatType.equals("3")) {
            chatType = context.getString(R.string.zhumulangma);
        }else if (chatType.equals("4")) {
            chatType = context.getString(R.string.hongwan);
        }else if (chatType.equals("5")) {
            chatType = context.getString(R.string.boya);
        }else if (chatType.equals("6")) {
            chatType = context.getString(R.string.ya);
        }
        // The result is a resource string for "1" to "6" and the raw input for anything else.
        return chatType;
    }

    /**
     * 语言类型
     */
    public String langsupportChatType(String str) {
        // Starting from an empty string means an unknown code yields "". This differs from
        // bigChatType, which returns the input unchanged.
        String chatType = "";
        // A null str throws NullPointerException here. Matching is exact, so " 1" or "9" falls
        // through every branch and gives "".
        if (str.equals("1")) {
            chatType = context.getString(R.string.ch);
        } else if (str.equals("2")) {
            chatType = context.getString(R.string.en);
        } else if (str.equals("3")) {
            chatType = context.getString(R.string.hk);
        } else if (str.equals("4")) {
            chatType = context.getString(R.string.fr);
        } else if (str.equals("5")) {
            chatType = context.getString(R.string.de);
        } else if (str.equals("6")) {
            chatType = context.getString(R.string.es);
        } else if (str.equals("7")) {
            chatType = context.getString(R.string.jp);
        } else if (str.equals("8")) {
            chatType = context.getString(R.string.kr);
        }
        // The result is one of eight language names for "1" to "8", or the empty string for any
        // other input.
        return chatType;
    }

}
