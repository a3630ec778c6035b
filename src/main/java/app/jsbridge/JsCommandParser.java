/*
 * Turns a JSON "name" field holding semicolon-separated calls into JsCommandParser objects, each
 * with a type id and string arguments. parseCommands matches each part's prefix against the
 * candidate ids from PermissionChecker.values(7). It skips parts that match no prefix or match id
 * 1, and splits the text between the outer parentheses into arguments. handleCommand acts only on
 * three-argument commands whose first argument is "tid", saving the other two in WalletSession as
 * a key and value.
 */
package app.jsbridge;

import android.text.TextUtils;

import androidx.emoji2.text.l_2;

import app.permission.PermissionChecker;
import app.wallet.WalletSession;

import java.util.ArrayList;

import org.json.JSONObject;

public final class JsCommandParser {
    public int type;
    public String[] args;

    public static ArrayList parseCommands(JSONObject json) {
        String[] parts;
        ArrayList commands = new ArrayList();
        // A null object, or a missing or empty name, yields an empty list.
        if (json == null) {
            return commands;
        }
        String names = json.optString("name", "");
        if (!TextUtils.isEmpty(names)) {
            parts = names.split(";");
        } else {
            parts = null;
        }
        if (parts == null) {
            return commands;
        }
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            // 1 means no command; the type stays 1 for an empty part or a part that no candidate
            // prefix matches.
            int commandType = 1;
            if (!TextUtils.isEmpty(part)) {
                int[] candidates = PermissionChecker.values(7);
                int length = candidates.length;
                int i2 = 0;
                while (true) {
                    if (i2 >= length) {
                        break;
                    }
                    int candidate = candidates[i2];
                    String prefix = null;
                    switch (candidate) {
                        case 1:
                            prefix = "none";
                            break;
                        case 2:
                            prefix = "js://wappay";
                            break;
                        case 3:
                            prefix = "js://update";
                            break;
                        case 4:
                            prefix = "loc:openweb";
                            break;
                        case 5:
                            prefix = "loc:setResult";
                            break;
                        case 6:
                            prefix = "loc:exit";
                            break;
                        case 7:
                            prefix = "js://localWebPay";
                            break;
                    }
                    // The first candidate in array order whose prefix starts the part wins, and
                    // the search stops there.
                    if (!part.startsWith(prefix)) {
                        i2++;
                    } else {
                        commandType = candidate;
                        break;
                    }
                }
            }
            if (commandType != 1) {
                String source = parts[i];
                JsCommandParser command = new JsCommandParser();
                command.type = commandType;
                ArrayList argList = new ArrayList();
                // 40 and 41 are the character codes of '(' and ')'. The first '(' and the last ')'
                // bound the argument text; without such a pair, args stays null.
                int openIndex = source.indexOf(40);
                int closeIndex = source.lastIndexOf(41);
                String[] parsedArgs = null;
                if (openIndex != -1 && closeIndex != -1 && closeIndex > openIndex) {
                    // Example: ('tid', 'k1','v1') gives the text 'tid', 'k1','v1'. The
                    // quote-comma-quote pattern splits it into "'tid", "k1" and "v1'", and
                    // stripping every single and double quote leaves tid, k1 and v1. The limit of
                    // -1 keeps empty trailing pieces.
                    for (String arg : source.substring(openIndex + 1, closeIndex).split("' *, *'", -1)) {
                        argList.add(arg.trim().replaceAll("'", "").replaceAll("\"", ""));
                    }
                    parsedArgs = (String[]) argList.toArray(new String[argList.size()]);
                }
                command.args = parsedArgs;
                commands.add(command);
            }
        }
        return commands;
    }

    public static void handleCommand(JsCommandParser jsCommandParser) {
        String[] args = jsCommandParser.args;
        // Exactly three arguments are required, and both the key and the value must be non-empty
        // for anything to be saved.
        if (args.length != 3) {
            return;
        }
        if (TextUtils.equals("tid", args[0])) {
            WalletSession session = WalletSession.getInstance(l_2.b().a);
            String[] commandArgs = jsCommandParser.args;
            String key = commandArgs[1];
            String value = commandArgs[2];
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                session.save(key, value);
                return;
            }
            return;
        }
    }
}
