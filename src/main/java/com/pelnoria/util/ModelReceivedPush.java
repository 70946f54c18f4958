/*
 * Holds one received push with the same fields and null handling as ReceivedPushModel, but
 * implements Serializable. That lets PopupNotice pass it to PopupWindowPush as the "PUSH_MODEL"
 * intent extra. UtilPush.parserJson fills sender, type and new. PopupNotice then sets the time and
 * the title.
 */
package com.pelnoria.util;

import java.io.Serializable;

public class ModelReceivedPush implements Serializable {
    /**
     * The version number is fixed, so the serialized form written by PopupNotice is read back by
     * PopupWindowPush only while both use the same field layout.
     */
    private static final long serialVersionUID = 1L;

    private int _id;
    private long _time;
    private String _title;
    private String _sender;
    private String _type;
    private String _new;

    public void addSample(){
        this._id = 1;
        this._sender = "User";
        this._type = "todo";
        this._new = "4";
        this._time = System.currentTimeMillis();
        this._title = "Cloud Push";
    }

    public ModelReceivedPush(){}

    public int get_id() {
        return _id;
    }

    public void set_id(int given_id) {_id = given_id;}

    public long get_time() {
        return _time;
    }

    public void set_time(long given_time) {
        _time = given_time;
    }

    public String get_title() {
        return _title;
    }

    public void set_title(String given_title) {
        _title = given_title;
    }

    public String get_sender() {
        // A sender left unset by a failed parse is returned as "", so notification text never
        // contains "null".
        if(_sender != null)
            return _sender;

        return "";
    }

    public void set_sender(String given_sender) {
        _sender = given_sender;
    }

    public String get_type() {
        if(_type != null)
            return _type;

        return "";
    }

    public void set_type(String given_type) {
        _type = given_type;
    }

    public String get_new() {
        return _new;
    }

    public void set_new(String given_new) {
        // A null argument is stored as "".
        if(given_new != null)
            _new = given_new;
        else
            _new = "";
    }
}
