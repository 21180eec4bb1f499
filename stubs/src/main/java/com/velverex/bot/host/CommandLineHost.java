// Stand-in for the bot host (the host program is not part of this project): a command-line host
// that loads one trigger plug-in by class name and drives it as the host does.
package com.velverex.bot.host;

import com.velverex.bot.service.Trigger;
import com.velverex.bot.service.TriggerListenerContext;
import com.velverex.botcore.api.dto.Value;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Usage: {@code CommandLineHost <trigger class> <trigger uid> [key=value ...]}.
 * Starts the trigger, prints a line each time it fires, and at the end of standard input stops
 * the trigger and then every trigger of that plug-in.
 */
public final class CommandLineHost {

    private CommandLineHost() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: CommandLineHost <trigger class> <trigger uid> [key=value ...]");
            System.exit(2);
        }
        String uid = args[1];
        Map<String, Value> attributes = new LinkedHashMap<>();
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq <= 0) {
                System.err.println("not a key=value attribute: " + args[i]);
                System.exit(2);
            }
            attributes.put(args[i].substring(0, eq), new Value(args[i].substring(eq + 1)));
        }
        Trigger trigger = (Trigger) Class.forName(args[0]).getMethod("getInstance").invoke(null);
        AtomicInteger fired = new AtomicInteger();
        Callable<Object> callback = () -> {
            System.out.println("fired " + uid + " #" + fired.incrementAndGet());
            System.out.flush();
            return null;
        };
        trigger.startListen(new TriggerListenerContext(uid, callback, attributes));
        System.out.println("listening " + uid + " " + attributes);
        System.out.flush();
        drain(System.in);
        trigger.stopListen(uid);
        trigger.stopAllTriggers();
        System.out.println("stopped " + uid);
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buffer = new byte[256];
        while (in.read(buffer) != -1) {
            // the host runs until its input ends
        }
    }
}
