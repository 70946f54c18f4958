/*
 * Callback that receives a checkbox's new checked state.
 */
package dalnetia.v2.sharefolder.model;

public interface SetCheckBoxCheckListner {

    void onCheck(boolean isCheck);
}
