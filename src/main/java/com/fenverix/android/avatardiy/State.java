/*
 * Holds one avatar layer's selection, meaning its name and its category, element and color
 * indices, plus its vertical move, rotation, scale, horizontal span and horizontal flip. The
 * initializer block runs before the constructor body sets the name and indices.
 */
package com.fenverix.android.avatardiy;

class State{
    String name;
    int categoryIdx;
    int elementIdx;
    int colorIdx;
    int moveV;
    float rotate;
    float scaleX;
    float scaleY;
    float spanH;
    boolean flipH;
    
    {
        name="";
        categoryIdx=0;
        elementIdx=0; 
        colorIdx=0;
        
        moveV=0;
        rotate=0.0f;
        scaleX=1.0f;
        scaleY=1.0f;
        spanH=0.0f;
        flipH=false;
    }
    
    State(String name, int category, int element, int color){
        this.name = name;
        this.categoryIdx = category;
        this.elementIdx = element;
        this.colorIdx = color;
    }
    
    /**
     * Restores the transform fields to the initializer's defaults and keeps name and the three
     * indices.
     */
    public void reset(){
        moveV=0;
        rotate=0.0f;
        scaleX=1.0f;
        scaleY=1.0f;
        spanH=0.0f;
        flipH=false;
    }
}
