/*
 * Holds an HTTP status and an ordered list of CommonModel results, and can be passed between
 * Android components through a Parcel. writeToParcel writes the int and then the list, and the
 * Parcel constructor reads them back in that same order, so the two must change together.
 * getAllStatus and getMsgError both treat an item status of 1 as success and any other value as
 * failure.
 */
package dalnetia.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Vector;

public class CommonResponse implements Parcelable {

    private int statusHttp;
    private Vector<CommonModel> mListCommonModel;

    protected CommonResponse(Parcel in) {
        statusHttp = in.readInt();
        mListCommonModel = new Vector<>();
        in.readList(mListCommonModel, CommonModel.class.getClassLoader());
    }

    public int getStatusHttp() {
        return statusHttp;
    }

    public void setStatusHttp(int statusHttp) {
        this.statusHttp = statusHttp;
    }

    /**
     * An empty or null list returns false, so an empty response never counts as success. Otherwise
     * the result is true only when every item has status 1.
     */
    public boolean getAllStatus() {
        if (mListCommonModel == null || mListCommonModel.size() == 0) {
            return false;
        }
        for (int i = 0; i < mListCommonModel.size(); i++) {
            if (mListCommonModel.get(i).getStatus() != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds each failing item's file key followed by a comma, then only the last failing item's
     * error message. For example, failures with keys A and B and messages x and y give "A,B,y".
     * With no failures the result is an empty string.
     */
    public String getMsgError() {
        StringBuffer sb = new StringBuffer();
        String msg = "";
        for (int i = 0; i < mListCommonModel.size(); i++) {
            if(mListCommonModel.get(i).getStatus() != 1){
                sb.append(mListCommonModel.get(i).getFileKey());
                sb.append(",");
                msg = mListCommonModel.get(i).getMsgErr();
            }
        }
        sb.append(msg);
        return sb.toString();
    }

    /**
     * Returns null only for a null or empty list. pos is not range-checked, so an out-of-range
     * index throws from the Vector.
     */
    public CommonModel getItem(int pos) {
        if (mListCommonModel != null && mListCommonModel.size() > 0) {
            return mListCommonModel.get(pos);
        }
        return null;
    }

    public CommonResponse() {
        mListCommonModel = new Vector<>();
    }

    public void addItem(CommonModel model) {
        mListCommonModel.add(model);
    }

    public Vector<CommonModel> getList() {
        return mListCommonModel;
    }

    public int getCount() {
        return mListCommonModel.size();
    }

    public static final Creator<CommonResponse> CREATOR = new Creator<CommonResponse>() {
        @Override
        public CommonResponse createFromParcel(Parcel in) {
            return new CommonResponse(in);
        }

        @Override
        public CommonResponse[] newArray(int size) {
            return new CommonResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(statusHttp);
        // The order (int, then list) must match the reads in the Parcel constructor.
        parcel.writeList(mListCommonModel);
    }
}
