/*
 * Backs a list view of discovered robots, one row per RobotBean, and keeps single selection in
 * each bean's isSelected flag. getView inflates rows by resource name and caches their child views
 * in a RobotHolder; resetUi then binds the name, icon, checkbox and connect button. Checking a row
 * calls setSelectItem, which clears every flag, marks that position, records it in selectedPos and
 * redraws. The row listeners pass the bound robot to the listeners set from ScanResultFragment.
 * The list is held by reference, so addRobot and the selection methods change the caller's list.
 */
package com.dalmelia.apdemo.braind.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.apdemo.braind.Beans.RobotBean;
import com.dalmelia.apdemo.braind.fragments.ScanResultFragment;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.Utils;

import java.util.List;

public class RobotIpAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; when null, getCount reports no rows.
     */
    private List<RobotBean> robotList;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Index last passed to setSelectItem; onItemClicked and unchecking a row leave it unchanged.
     */
    private int selectedPos = 0;
    private ScanResultFragment.OnItemButtOnClickListener onItemButtOnClickListener;
    private ScanResultFragment.OnItemCheckedListener onItemCheckedListner;


    public RobotIpAdapter(List<RobotBean> robotList, Context mContext) {
        this.robotList = robotList;
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    /**
     * Does nothing when the adapter was built with a null list.
     */
    public void addRobot(RobotBean bean) {
        if (this.robotList != null) {
            this.robotList.add(bean);
            notifyDataSetChanged();
        }
    }

    /**
     * Selects by object rather than by position: all flags are cleared and this bean's flag is
     * set. If bean is not in the list, no row ends up selected.
     */
    public void onItemClicked(RobotBean bean) {
        for (RobotBean item : robotList) {
            item.isSelected = false;
        }
        bean.isSelected = true;
        notifyDataSetChanged();
    }


    public void setOnItemButtOnClickListener(ScanResultFragment.OnItemButtOnClickListener listener) {
        this.onItemButtOnClickListener = listener;
    }

    public void setOnItemCheckedListener(ScanResultFragment.OnItemCheckedListener listener) {
        this.onItemCheckedListner = listener;
    }

    @Override
    public int getCount() {
        return robotList == null ? 0 : robotList.size();
    }

    @Override
    public Object getItem(int position) {
        return robotList == null ? null : robotList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Marks the item at the given position as the only selected one and refreshes the list.
     *
     * @param position
     */
    public void setSelectItem(int position) {
        // A null or empty list returns early and leaves selectedPos as it was.
        if (this.robotList == null || this.robotList.isEmpty())
            return;
        this.selectedPos = position;
        for (RobotBean item : robotList) {
            item.isSelected = false;
        }
        // A null entry at position leaves no row selected, though selectedPos still points to it.
        if (robotList.get(position) != null)
            robotList.get(position).isSelected = true;
        notifyDataSetChanged();
    }

    public RobotBean getSelectedItem() {
        // Returns the bean at the last setSelectItem position, even if its flag was later cleared
        // by unchecking.
        return robotList == null ? null : robotList.get(selectedPos);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RobotHolder holder = null;
        // Only a new row inflates the layout and looks up its children; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new RobotHolder();
            convertView = inflater.inflate(
                    Utils.getResourceIdByName("R.layout.robot_list_item"), null);
            holder.contentLayout = convertView
                    .findViewById(Utils.getResourceIdByName("R.id.id_content_layout"));
            holder.connectButton = (Button) convertView
                    .findViewById(Utils.getResourceIdByName("R.id.id_btn_connect"));
            holder.ipText = (TextView) convertView
                    .findViewById(Utils.getResourceIdByName("R.id.id_robot_ip"));
            holder.icon = (ImageView) convertView
                    .findViewById(Utils.getResourceIdByName("R.id.id_list_icon"));
            holder.textInavailable = (TextView) convertView
                    .findViewById(Utils.getResourceIdByName("R.id.id_text_used"));
            holder.mCheckBox = (CheckBox) convertView
                    .findViewById(Utils.getResourceIdByName("R.id.id_robot_checkbox"));
            convertView.setTag(holder);
        } else {
            holder = (RobotHolder) convertView.getTag();
        }

        // Binding runs on every call because a recycled row still shows the previous bean's text
        // and state.
        holder.resetUi(robotList.get(position), position);

        return convertView;
    }

    /**
     * The view references are filled once in getView; resetUi runs on every bind.
     */
    private class RobotHolder {
        public View contentLayout;
        public Button connectButton;
        public TextView ipText;
        public TextView textInavailable;
        public ImageView icon;
        public CheckBox mCheckBox;

        public void resetUi(final RobotBean robot, final int pos) {
            if (robot != null) {
                this.ipText.setText(robot.name);
                // The listener left over from the row's previous binding is dropped first, so
                // setting the state does not fire it.
                this.mCheckBox.setOnCheckedChangeListener(null);
                this.mCheckBox.setChecked(robot.isSelected);
                this.icon.setImageResource(getIconIdByType(robot.type));
                // status 1: robot is already in use
                if (robot.status == 1) {
                    this.connectButton.setEnabled(false);
                } else {
                    // The connect button is enabled only on the selected row: after row 2 is
                    // checked, only row 2's button is enabled.
                    if (robot.isSelected) {
                        this.connectButton.setEnabled(true);
                    } else {
                        this.connectButton.setEnabled(false);
                    }
                    // The click hands the bound robot, captured as final, to the fragment's
                    // listener if one is set.
                    connectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemButtOnClickListener != null) {
                                onItemButtOnClickListener.onItemButtonOnClicked(robot);
                            }
                        }

                    });
                    // Attached after setChecked above, so setting the initial state does not reach
                    // this listener.
                    mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Checking goes through setSelectItem, which clears the other flags so
                            // their rows redraw unchecked, and then notifies the listener.
                            if (isChecked) {
                                setSelectItem(pos);
                                if (onItemCheckedListner != null) {
                                    onItemCheckedListner.onItemChecked(robot);
                                }
                            } else {
                                // Unchecking clears only this row's flag and redraws; selectedPos
                                // is not changed.
                                if (robotList.get(pos) != null) {
                                    robotList.get(pos).isSelected = false;
                                }
                                notifyDataSetChanged();
                            }
                        }
                    });

                }
            }
        }


        /**
         * To get icon id by given type
         * if type is not found, then return the c type icon id
         *
         * @param type
         * @return
         */
        private int getIconIdByType(int type) {
            // Starts with the c icon, so a type that matches none of the three checks still gets
            // an icon.
            int iconID = Utils.getResourceIdByName("R.drawable.braind_list_icon_c");
            if (RobotClass.isCBranDRobot(type)) {
                iconID = Utils.getResourceIdByName("R.drawable.braind_list_icon_c");
            } else if (RobotClass.isMBranDRobot(type)) {
                iconID = Utils.getResourceIdByName("R.drawable.braind_list_icon_m");
            } else if (RobotClass.isSBranDRobot(type)) {
                iconID = Utils.getResourceIdByName("R.drawable.braind_list_icon_s");
            }

            return iconID;
        }
    }
}
