/*
 * Runs an external command and collects its stdout and stderr as text, logging both. It returns 0
 * when stdout contains "Success" or "success" and 2 otherwise. Exceptions are printed and logged,
 * and the result is then still judged by whatever stdout was read.
 */
package com.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import demo.example.com.libex.log.LogUtil2;

public class ShellUtils {
    public static int runCommand(String[] command) {
        // Each array element is passed as one argument, with no shell parsing the command.
        ProcessBuilder ps = new ProcessBuilder(command);
        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = new StringBuilder();
        final StringBuilder errorMsg = new StringBuilder();
        try {
            // Executes the command.
            process = ps.start();
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            // Reads stderr on its own thread while stdout is read, so a full stderr pipe cannot
            // block the command.
            final BufferedReader errors = errorResult;
            Thread errorReader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String line;
                        while ((line = errors.readLine()) != null) {
                            // Lines are joined with no separator, the same as for stdout.
                            errorMsg.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            errorReader.start();
            String s;
            // Reads stdout.
            while ((s = successResult.readLine()) != null) {
                successMsg.append(s);
            }
            // Waiting for the reader thread makes errorMsg complete before it is logged.
            errorReader.join();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.logDebug("doCommand Exception>>" + e);
        } finally {
            try {
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (process != null) {
                // destroy runs after a normal exit as well, and it ends a process still running
                // after a read failure.
                process.destroy();
            }
        }
        int ret = 0;
        // Only stdout is checked, so the word counts anywhere in the output; stderr and the exit
        // code play no part.
        if (successMsg.toString().contains("Success") || successMsg.toString().contains("success"))
            ret = 0;
        else
            ret = 2;
        LogUtil2.logDebug("doCommand successMsg:" + successMsg + ", ErrorMsg:" + errorMsg);
        return ret;
    }

}
