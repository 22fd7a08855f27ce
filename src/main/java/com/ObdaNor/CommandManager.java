package com.ObdaNor;

import android.graphics.Canvas;
import android.graphics.PathMeasure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/*
 * This class is responsible for managing executing, undoing and redoing any of our ICanvasCommands.
 * This class implements an undoing stack as well as a redo stack.  As soon as a new action is
 * executed, it is added to the undoing stack, a command can then be undone if it is on our
 * undoing stack.
 * 
 * Note: Whenever a new command is executed or added to the undo stack, the redo stack must be emptied.
 */
public class CommandManager implements Serializable {

    private static final long  serialVersionUID = 7848110845152583409L;

    /**
     * Synchronized wrappers lock single calls only. Iteration in executeAll and play takes the
     * list's lock explicitly.
     */
    private List<DrawingPath>  currentStack;
    private List<DrawingPath>  redoStack;

    // Constructor
    public CommandManager () {
        currentStack = Collections.synchronizedList(new ArrayList<DrawingPath>());
        redoStack = Collections.synchronizedList(new ArrayList<DrawingPath>());
    }

    /**
     * Removes from the top one entry at a time until empty; nothing is moved to the redo stack.
     */
    public void clearUndo () {
        while (hasMoreUndo()) {
            int len = currentStackLength();
            currentStack.remove(len - 1);
        }
    }

    public void clearRedo () {
        while (hasMoreRedo()) {
            int len = redoStack.toArray().length;
            redoStack.remove(len - 1);
        }
    }

    /*
     * Add a command to the command manager.  This involves clearing the redo stack beforehand.
     */

    public void addCommand ( DrawingPath cmd ) {
        // A new command empties the redo stack, so anything undone before it can no longer be
        // redone.
        redoStack.clear();

        currentStack.add(cmd);
    }

    /*
     * Undo the most recent command.
     */

    public void undo () {
        // take the command from undo stack
        int len = currentStackLength();
        if (len > 0) {
            // Undo moves the top path onto the redo stack. pop removes it without keeping it for
            // redo.
            DrawingPath dp = currentStack.get(len - 1);
            currentStack.remove(len - 1);
            // call undo command
            dp.undo();
            // add to redo stack
            redoStack.add(dp);
        }
    }

    /**
     * Returns null when the undo stack is empty.
     */
    public DrawingPath pop () {
        DrawingPath p = null;
        int len = currentStackLength();
        if (len > 0) {
            p = currentStack.get(len - 1);
            currentStack.remove(len - 1);
        }
        return p;
    }

    public int currentStackLength () {
        int currentLen = currentStack.toArray().length;
        return currentLen;
    }

    /*
     * Execute all commands in our undo stack.
     */

    public void executeAll ( Canvas canvas ) {
        if (currentStack != null) {
            // Holding the lock blocks other threads' add, remove, undo and redo until every path
            // is drawn.
            synchronized (currentStack){
                Iterator<DrawingPath> i = currentStack.iterator();
                while (i.hasNext()) {
                    DrawingPath dp = i.next();
                    dp.draw(canvas);
                }
            }
        }
    }

    /*
     * Execute all commands in our undo stack, pausing one second after each.
     */

    public void play ( Canvas canvas ) {
        if (currentStack != null) {
            synchronized (currentStack){
                Iterator<DrawingPath> i = currentStack.iterator();
                while (i.hasNext()) {
                    DrawingPath dp = i.next();
                    // Points are rebuilt as quadratic curves before each path is drawn.
                    dp.path.loadPathPointsAsQuadTo();
                    PathMeasure pm = new PathMeasure();
                    pm.setPath(dp.path, false);

                    dp.draw(canvas);
                    try {
                        // Sleeps one second per path while holding the lock. Playback of n paths
                        // blocks the calling thread and any other stack access for about n
                        // seconds.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public boolean hasMoreRedo () {
        return redoStack.toArray().length > 0;
    }

    public boolean hasMoreUndo () {
        return currentStack.toArray().length > 0;
    }

    public void redo () {
        // take the command from redo stack

        int len = redoStack.toArray().length;
        if (len > 0) {
            // Redo only moves the path back; it appears again on the next executeAll.
            DrawingPath cmd = redoStack.get(len - 1);
            redoStack.remove(len - 1);
            currentStack.add(cmd);
        }
    }
}
