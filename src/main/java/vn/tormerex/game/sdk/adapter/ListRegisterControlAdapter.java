/*
 * Shows a list of registration input fields, one EditText per RegisterControlModel. Each edit is
 * written back into its model. After each edit, the adapter re-checks whether every required field
 * has text and reports the result through the OnDataRegisterSuccess callback. The model list is
 * held in a static field, so every instance and the static getData share whichever list was set
 * last.
 */
package vn.tormerex.game.sdk.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import java.util.List;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.dialogs.OnDataRegisterSuccess;
import vn.tormerex.game.sdk.model.RegisterControlModel;
import vn.tormerex.game.sdk.utils.ColorUtils;

public class ListRegisterControlAdapter extends BaseAdapter {

    LayoutInflater inflater;

    public List<RegisterControlModel> getListControl() {
        return listControl;
    }

    public void setListControl(List<RegisterControlModel> listControls) {
        ListRegisterControlAdapter.listControl = listControls;
    }

    /**
     * Static, so it is replaced by the constructor or by setListControl and read by getData
     * without any adapter instance.
     */
    public static List<RegisterControlModel> listControl;
    Context mContext;
    OnDataRegisterSuccess onDataOk;

    /**
     * Each control's data is blanked to "" before the list is stored. As a result, checkData fails
     * until every required field is typed in. An empty list gives a count of zero.
     */
    public ListRegisterControlAdapter(List<RegisterControlModel> data, Context context, OnDataRegisterSuccess onDataOk) {
        super();
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setData("");
        }
        listControl = data;
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.onDataOk = onDataOk;
    }

    @Override
    public int getCount() {
        return listControl.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class Holder {
        EditText edControl;
        TextWatcher watcher;
    }

    /**
     * Returns false at the first control with isRequire == 1 whose data is null or only
     * whitespace. For example, data "  " trims to length 0, so the result is false. An empty list
     * returns true.
     */
    Boolean checkData() {
        for (int i = 0; i < listControl.size(); i++) {
            RegisterControlModel control = listControl.get(i);
            if (control.getIsRequire() == 1 && (control.getData() == null || control.getData().trim().length() == 0)) {
                return false;
            }
            Log.e("check data", control.getName() + " : " + i);
        }
        return true;
    }

    /**
     * Joins every control's data in list order with no separator; for example, "ab" and "cd" give
     * "abcd". An empty list gives "".
     */
    public static String getData() {
        String data = "";
        for (int i = 0; i < listControl.size(); i++) {
            RegisterControlModel control = listControl.get(i);
            data += control.getData();
        }
        return data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RegisterControlModel control = listControl.get(position);
        final Holder holder;
        // The row is inflated only when there is no view to recycle. Its EditText is cached in a
        // Holder tag so recycled rows skip the findViewById lookup.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_register_control, parent, false);
            holder.edControl = (EditText) convertView.findViewById(R.id.edControl);
            ColorUtils.vSetHintColor(mContext, holder.edControl);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Required controls get a "* " prefix before their label in the hint.
        if (control.getIsRequire() == 1) {
            holder.edControl.setHint("* " + control.getLabel());
        } else {
            holder.edControl.setHint(control.getLabel());
        }
        // A recycled view drops the watcher of the control it was bound to before and shows this
        // control's data, so typing updates this control alone.
        if (holder.watcher != null)
            holder.edControl.removeTextChangedListener(holder.watcher);
        // The old watcher was removed above and the new one is not added yet, so loading the
        // stored value here fires no afterTextChanged.
        holder.edControl.setText(control.getData());
        holder.watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable view) {
                // Every change stores the full text into the control captured for this binding. It
                // then re-checks all controls and calls checkDataOk or checkDataFail on each
                // keystroke.
                control.setData(holder.edControl.getText().toString());
                if (checkData()) {
                    Log.e("check ok", "___________");
                    onDataOk.checkDataOk();
                } else {
                    Log.e("check fail", "___________");
                    onDataOk.checkDataFail();
                }
            }
        };
        holder.edControl.addTextChangedListener(holder.watcher);
        return convertView;
    }
}
