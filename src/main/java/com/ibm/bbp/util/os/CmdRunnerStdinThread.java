/*
 * Writes each string of a list, followed by a newline, to a process's standard input on its own
 * thread, then flushes once; an I/O failure stops the writing and adds its message to the caller's
 * error list.
 */
package com.ibm.bbp.util.os;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Writes the given lines to the standard input of a process.
 */
public class CmdRunnerStdinThread extends Thread {

    private Process p;
    private ArrayList<String> inLines;
    private ArrayList<String> errorList;

    public CmdRunnerStdinThread(Process pp, ArrayList<String> inArr, ArrayList<String> eList) {
        super();
        p = pp;
        inLines = inArr;
        errorList = eList;
    }

    @Override
    public void run() {
        try {
            final OutputStreamWriter outWriter = new OutputStreamWriter(p.getOutputStream());
            final BufferedWriter buffWriter = new BufferedWriter(outWriter);
            for (int i = 0; i < inLines.size(); i++) {
                String line = inLines.get(i);
                buffWriter.write(line + "\n");
            }
            // Needed because the writer is never closed; otherwise buffered lines may never reach
            // the process.
            buffWriter.flush();
        } catch (IOException e) {
            errorList.add(e.getMessage());
        }
    }
}
