/*
 * Holds one received push: numeric id, timestamp, title, sender, type and a "new" string.
 * Util.parserJson fills sender, type and new from JSON, and addSample sets fixed demo values with
 * the current time. Reads of sender and type never yield null because the getters substitute an
 * empty string. set_new stores an empty string for null, but get_title and get_new can still
 * return null before they are set.
 */
package com.pelnoria.model;

public class ReceivedPushModel {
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

    public ReceivedPushModel(){}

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
        // A sender never set, for example after a failed JSON parse, is returned as "" rather than
        // null.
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
        // Null becomes "", but the field itself stays null until this setter or addSample runs.
        if(given_new != null)
            _new = given_new;
        else
            _new = "";
    }
}
