package com.cylerix.model;

import java.util.ArrayList;

/**
 * One undo or redo step: what kind of edit it was, its label and the scenes as they were.
 */
public class UndoInfo {
    private final int mode;
    private final String name;
    private final ArrayList list;
    private int selectionStart = -1;
    private boolean newWord;

    public UndoInfo(int mode, String name, ArrayList list) {
        this.mode = mode;
        this.name = name;
        this.list = list;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public ArrayList getList() {
        return list;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public void setSelectionStart(int selectionStart) {
        this.selectionStart = selectionStart;
    }

    public boolean isNewWord() {
        return newWord;
    }

    public void setNewWord(boolean newWord) {
        this.newWord = newWord;
    }
}
