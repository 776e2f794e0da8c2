/*
 * Serializable holder for one body rectangle as an int array, kept and returned by reference.
 */
package quavovik.api.enity;

import java.io.Serializable;

public class YMBody implements Serializable{
    private int[] rect;



    public int[] rect(){
        return rect;
    }

    public void setRect(int[] rect){
        this.rect = rect;
    }
}
