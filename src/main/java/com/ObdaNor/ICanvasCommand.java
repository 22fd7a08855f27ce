package com.ObdaNor;

import android.graphics.Canvas;

/*
 * An interface that a class should implement if that class will take part in being executed/undone and redone by the CommandManager
 */
public interface ICanvasCommand {

    // Execute the command.
    public void draw( Canvas canvas );
    
    // Undo the effects of the command.
    public void undo();
}
