/*
 * Drives the group red-packet send form. Two text watchers check the amount and packet-count
 * fields live against per-packet limits and a maximum count; they tint failing fields red, show an
 * inline tip, and enable the send button only when the values pass. The randomType and
 * exclusiveMode flags select the mode: random treats the amount as a total split across packets,
 * average treats it as per packet, and exclusive targets one member picked in
 * RPGroupMemberActivity with the count fixed at 1. A send click revalidates, fills the shared
 * redPacketInfo with amount, type and count, and passes it to checkTokenAndPay.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RPUserBean;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPGroupMemberActivity;
import com.ralnebex.redpacketui.utils.FastClickUtil;

import java.util.ArrayList;

/**
 * 群红包
 */
public class GroupPacketFragment extends SendPacketFragment {

    /**
     * Trimmed amount text captured on a send click and read by validateInput; it is null until the
     * first click.
     */
    private String amountText;
    /**
     * Packet count last parsed from the count field, by either the count watcher or a send click;
     * it starts at 1.
     */
    private int packetCount = 1;
    //群成员个数
    private TextView groupCountText;
    private TextView receiveNameText;
    /**
     * 类型说明文字
     */
    private TextView typeInfoText;
    /**
     * “切换”文本
     */
    private TextView changeTypeText;
    /**
     * 红包总金额
     */
    private TextView totalMoneyText;
    /**
     * 红包金额提示
     */
    private TextView moneyText;
    /**
     * 红包个数提示
     */
    private TextView moneyCountText;
    private TextView countUnitText;
    private TextView moneyUnitText;
    //金额输入框
    private EditText moneyAmountInput;
    //红包个数输入框
    private EditText moneyCountInput;
    //祝福语输入框
    private EditText greetingsInput;
    private View moneyAmountLayout;
    private Button putMoneyButton;
    //是否为拼手气红包
    private boolean randomType = true;
    //是否为专属红包
    private boolean exclusiveMode = false;
    //类型图标
    private ImageView randomIcon;
    /**
     * Amount and count texts are saved here before the member picker opens in non-exclusive mode.
     * restoreInputs puts them back when the picker returns everyone.
     */
    private String savedAmount = "";
    private String savedCount = "";
    /**
     * Member returned by the picker; in exclusive mode its userId becomes the packet's recipient.
     */
    private RPUserBean selectedUser;
    /**
     * Member list returned by the picker and passed back to it each time it is reopened.
     */
    private ArrayList<RPUserBean> selectedMembers;
    private View popLayout;
    private TextView popupMsgText;

    /**
     * Stores the packet info under the "money_info" key that onCreate reads back.
     */
    public static GroupPacketFragment newInstance(RedPacketInfo redPacketInfo){
        Bundle args = new Bundle();
        GroupPacketFragment fragment = new GroupPacketFragment();
        args.putParcelable("money_info",redPacketInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // redPacketInfo is inherited state; without arguments it keeps whatever the superclass
        // holds, and initViews reads its groupMemberCount.
        if(getArguments()!=null){
            redPacketInfo = getArguments().getParcelable("money_info");
        }
    }

    @Override
    protected View getTargetLayout() {
        // Uses getView(), so it only works once the fragment's view has been created.
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        //提示文字
        popLayout = view.findViewById(R.id.pop_layout);
        popupMsgText = (TextView) view.findViewById(R.id.tv_popup_msg);

        randomIcon = (ImageView) view.findViewById(R.id.iv_random_icon);
        groupCountText = (TextView) view.findViewById(R.id.tv_group_count);
        // A non-positive member count hides the count label instead of showing zero.
        if(redPacketInfo.groupMemberCount <= 0){
            groupCountText.setVisibility(View.GONE);
        }else{
            String format = String.format(getResources().getString(R.string.group_member_count),redPacketInfo.groupMemberCount+"");
            groupCountText.setText(format);

        }
        // The member-picker row is shown only when a group-member listener is registered on the
        // RedPacket instance.
        if(RedPacket.getInstance() != null && RedPacket.getInstance().getRPGroupMemberListener() != null)
            view.findViewById(R.id.layout_members).setVisibility(View.VISIBLE);
        moneyAmountLayout = view.findViewById(R.id.money_amount_layout);
        putMoneyButton = (Button) view.findViewById(R.id.btn_group_put_money);
        putMoneyButton.setOnClickListener(this);
        changeTypeText = (TextView) view.findViewById(R.id.tv_change_type);
        changeTypeText.setOnClickListener(this);
        typeInfoText = (TextView) view.findViewById(R.id.tv_type_info);
        view.findViewById(R.id.btn_layout).setOnClickListener(this);
        // Send stays disabled until the watchers find a valid amount and count.
        setPutButtonEnabled(false);

        moneyCountText = (TextView) view.findViewById(R.id.tv_money_count);

        countUnitText = (TextView) view.findViewById(R.id.tv_count_unit);
        totalMoneyText = (TextView) view.findViewById(R.id.tv_total_money);

        moneyUnitText = (TextView) view.findViewById(R.id.tv_money_unit);
        moneyAmountInput = (EditText) view.findViewById(R.id.et_money_amount);
        moneyCountInput = (EditText) view.findViewById(R.id.et_money_count);
        moneyText = (TextView) view.findViewById(R.id.tv_money);
        greetingsInput = (EditText) view.findViewById(R.id.et_greetings);
        // The first inherited greeting is the hint, and a send click uses the hint when the field
        // is left empty.
        greetingsInput.setHint(greetings[0]);
        receiveNameText = (TextView) view.findViewById(R.id.tv_receive_name);

        view.findViewById(R.id.layout_members).setOnClickListener(this);
        initPopupWindow();
        // On leaving the amount field, a lone "." or a value that parses to zero is flagged as an
        // input error. Text that fails to parse is ignored here.
        moneyAmountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    String text = moneyAmountInput.getText().toString();
                    if(!TextUtils.isEmpty(text)) {
                        if (text.length() == 1 && text.indexOf(".") == 0) {
                            showAmountError();
                            showTip(context.getString(R.string.input_transfer_error));
                        } else {
                            try {
                                if (Double.valueOf(text) == 0) {
                                    showAmountError();
                                    showTip(context.getString(R.string.input_transfer_error));
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        moneyAmountInput.addTextChangedListener(new TextWatcher() {

            // Runs before every edit. The limits are reloaded so minLimit and limit are current,
            // and all fields turn black so only the checks below re-tint what still fails.
            @Override
            public void beforeTextChanged(CharSequence s,int start,int count,int after) {
                //金额上下限初始化
                loadLimits();
                //修改字体颜色
                setTextBlack(context);
            }

            @Override
            public void onTextChanged(CharSequence s,int start,int before,int count) {
                // An emptied amount clears the preview and the tip and keeps send off.
                if(s.length() == 0) {
                    moneyText.setText("");
                    setPutButtonEnabled(false);
                    hideTip();
                }else {
                    // A lone "." cannot be parsed yet, so send stays off without an error tip.
                    if(s.length() == 1 && s.toString().indexOf(".") ==0){
                        setPutButtonEnabled(false);
                        hideTip();
                        return;
                    }
                    try {
                        double money = Double.valueOf(s.toString());
                        // An empty count counts as 0. Typing an amount first therefore shows the
                        // count error and the amount preview, but send stays disabled.
                        int enteredCount = Integer.valueOf(TextUtils.isEmpty(moneyCountInput.getText().toString().trim()) ? "0" : moneyCountInput.getText().toString().trim());
                        if(enteredCount == 0){
                            showCountError();
                            moneyText.setText(String.format(getString(R.string.detail_money_sign),formatMoney(money)));
                            showTip(context.getString(R.string.tip_money_count_zero));
                            return;
                        }
                        hideTip();
                        // The count ceiling comes from RPPreferenceManager, and the same check
                        // runs in the count watcher.
                        if(enteredCount > RPPreferenceManager.getInstance().getMaxPacketCount()){
                            showCountError();
                            showTip(String.format(context.getString(R.string.tip_money_count_limit),RPPreferenceManager.getInstance().getMaxPacketCount()+""));
                            return;
                        }
                        int index = s.toString().indexOf(".");
                        // A zero amount never enables send. Texts without a dot or of at most two
                        // characters, such as "0", "00" or "0.", show the zero-amount label when
                        // countDecimalDigits is below 5. A longer "0.0" shows that label too, but
                        // "0.00" splits into "0" and "00" and is flagged as an input error
                        // instead.
                        if(money == 0){
                            if(index < 0 || s.length() <= 2){
                                dismissPopup();
                                if(countDecimalDigits(s.toString()) < 5) {
                                    moneyText.setText(getString(R.string.rp_str_amount_zero));
                                    setPutButtonEnabled(false);
                                }
                            }else {
                                String[] split = s.toString().split("\\.");
                                if(split.length == 2 && split[1].equals("00")){
                                    showAmountError();
                                    showTip(context.getString(R.string.input_transfer_error));
                                    return;
                                }
                                dismissPopup();
                                moneyText.setText(getString(R.string.rp_str_amount_zero));
                                setPutButtonEnabled(false);
                            }
                            return;
                        }
                        // Leaves the display untouched for dot-less text that starts with 0,
                        // exceeds 1 and has a countDecimalDigits of 5.
                        if(index < 0 && s.toString().startsWith("0") && money > 1 && countDecimalDigits(s.toString()) == 5)
                            return;
                        //判断金额和上下限的关系
                        double singleMoney = randomType ? (money/enteredCount) : money;
                        if (singleMoney < minLimit) {
                            showAmountError();
                            String format = String.format(getString(R.string.input_money_limited_minimum), formatAmount(minLimit));
                            showTip(format);
                            return;
                        }
                        // Going over the limit still updates the preview so the total stays
                        // visible. In average mode the preview is the amount times the count, so 2
                        // per packet with 4 packets shows 8.
                        if (singleMoney > limit) {
                            showAmountError();
                            //修改界面显示
                            if (randomType) {
                                moneyText.setText(String.format("￥%s", formatMoney(money)));
                            } else {
                                moneyText.setText(String.format("￥%s", formatMoney(money * enteredCount)));
                            }
                            String format = String.format(context.getString(R.string.input_money_limited), formatAmount(limit));
                            showTip(format);
                        } else {
                            // Enabling send also requires a non-empty count field.
                            if (!TextUtils.isEmpty(moneyCountInput.getText().toString())) {
                                setPutButtonEnabled(true);
                            }
                            if (randomType) {
                                moneyText.setText(String.format("￥%s", formatMoney(money)));
                            } else {
                                moneyText.setText(String.format("￥%s", formatMoney(money * enteredCount)));
                            }
                            hideTip();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the field at five integer digits or two decimals by deleting one extra
                // character. For "12.345" the dot sits at index 2, three decimals exceed two, and
                // delete(5,6) drops the "5". For "123456" the character at index 5 goes. The
                // deletion edits the text again, so the watchers run once more on the trimmed
                // value.
                String text = s.toString();
                //decimal digits
                int index = text.indexOf(".");
                if(index < 0){
                    if(text.length()-1 > 4){
                        s.delete(5,6);
                    }
                    return;
                }
                if(text.length()-index-1 > 2){
                    s.delete(index + 3 , index + 4);
                }
            }
        });
        moneyCountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only the colours are reset here; minLimit and limit are reloaded by the amount
                // watcher's beforeTextChanged.
                setTextBlack(context);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the count is flagged straight away with the zero-count tip.
                if(s.length() == 0) {
                    showCountError();
                    showTip(context.getString(R.string.tip_money_count_zero));
                }else {
                    try {
                        // The amount is read from the other field, with empty meaning 0. The
                        // parsed count is kept in packetCount.
                        double money = Double.valueOf(TextUtils.isEmpty(moneyAmountInput.getText().toString().trim()) ? "0" : moneyAmountInput.getText().toString().trim());
                        packetCount = Integer.valueOf(TextUtils.isEmpty(s.toString().trim()) ? "0" : s.toString().trim());
                        //判断数量和上下限的关系
                        if(packetCount == 0){
                            showCountError();
                            showTip(context.getString(R.string.tip_money_count_zero));
                            return;
                        }
                        hideTip();
                        if(packetCount > RPPreferenceManager.getInstance().getMaxPacketCount()){
                            showCountError();
                            showTip(String.format(context.getString(R.string.tip_money_count_limit),RPPreferenceManager.getInstance().getMaxPacketCount()+""));
                            return;
                        }
                        else{
                            // With no amount there is nothing to check against the limits, so send
                            // stays off without a tip.
                            if(money == 0){
                                setPutButtonEnabled(false);
                                return;
                            }
                            // Same per-packet rule as the amount watcher: the total divided by the
                            // count in random mode, the typed amount in average mode.
                            double singleMoney = randomType?(money/packetCount):money;
                            if (singleMoney < minLimit) {
                                showAmountError();
                                String format = String.format(getString(R.string.input_money_limited_minimum), formatAmount(minLimit));
                                showTip(format);
                                return;
                            }
                            if (singleMoney > limit) {
                                showAmountError();
                                //修改界面显示
                                if (randomType) {
                                    moneyText.setText(String.format("￥%s", formatMoney(money)));
                                } else {
                                    moneyText.setText(String.format("￥%s", formatMoney(money * packetCount)));
                                }
                                String format = String.format(context.getString(R.string.input_money_limited), formatAmount(limit));
                                showTip(format);
                            } else {
                                // Enabling send also requires a non-empty amount field.
                                if (!TextUtils.isEmpty(moneyAmountInput.getText().toString())) {
                                    setPutButtonEnabled(true);
                                }
                                if (randomType) {
                                    moneyText.setText(String.format("￥%s", formatMoney(money)));
                                } else {
                                    moneyText.setText(String.format("￥%s", formatMoney(money * packetCount)));
                                }
                                hideTip();
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Disables send and tints the amount field, its label and its unit red. setTextBlack undoes
     * this on the next edit of either field.
     */
    private void showAmountError() {
        setPutButtonEnabled(false);
        moneyAmountInput.setTextColor(ContextCompat.getColor(context, R.color.rp_money_red_light));
        totalMoneyText.setTextColor(ContextCompat.getColor(context, R.color.rp_money_red_light));
        moneyUnitText.setTextColor(ContextCompat.getColor(context, R.color.rp_money_red_light));
    }

    /**
     * Disables send and tints the count field, its label and its unit red.
     */
    private void showCountError() {
        setPutButtonEnabled(false);
        moneyCountInput.setTextColor(ContextCompat.getColor(context, R.color.rp_money_red_light));
        moneyCountText.setTextColor(ContextCompat.getColor(context, R.color.rp_money_red_light));
        countUnitText.setTextColor(ContextCompat.getColor(context, R.color.rp_money_red_light));
    }

    private void setPutButtonEnabled(boolean isEnabled){
        putMoneyButton.setEnabled(isEnabled);
    }

    /**
     * Resets all six views that the two error helpers tint.
     */
    private void setTextBlack(Context context){
        moneyAmountInput.setTextColor(ContextCompat.getColor(context, R.color.rp_text_black));
        moneyCountInput.setTextColor(ContextCompat.getColor(context, R.color.rp_text_black));
        totalMoneyText.setTextColor(ContextCompat.getColor(context, R.color.rp_text_black));
        moneyUnitText.setTextColor(ContextCompat.getColor(context, R.color.rp_text_black));
        moneyCountText.setTextColor(ContextCompat.getColor(context, R.color.rp_text_black));
        countUnitText.setTextColor(ContextCompat.getColor(context, R.color.rp_text_black));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_group_chat_packet;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A send click reads all three fields, validates them, builds redPacketInfo, and hands it
        // to checkTokenAndPay along with the button.
        if(v.getId() == R.id.btn_group_put_money){
            //防止快速点击
            if(FastClickUtil.isFastClick()){
                return;
            }
            hideKeyboard();
            amountText = moneyAmountInput.getText().toString().trim();
            // Parsed before validation because the random-mode limit check divides by it.
            packetCount = Integer.valueOf(moneyCountInput.getText().toString());
            String greetingText = greetingsInput.getText().toString().trim();
            //验证输入
            if(validateInput())
                return;
            if(TextUtils.isEmpty(greetingText))
                greetingText = greetingsInput.getHint().toString();
            //去掉换行符
            greetingText = greetingText.replaceAll("\n|\r", "");
            redPacketInfo.redPacketGreeting = greetingText;
            //设置红包金额
            double sendMoney;
            String type = null;
            // Exclusive mode wins over the random flag and sends the typed amount to the picked
            // member as "member". Random mode sends the total as "rand". Average mode sends the
            // per-packet amount times the count as "avg", so 2 × 4 sends 8.
            if(exclusiveMode){
                type = "member";
                sendMoney = Double.valueOf(amountText);
                redPacketInfo.toUserId = selectedUser.userId;
            }else if(randomType){
                type = "rand";
                sendMoney = Double.valueOf(amountText);
            }else{
                type = "avg";
                sendMoney = Double.valueOf(amountText)*packetCount;
            }
            redPacketInfo.redPacketAmount = formatMoney(sendMoney);
            redPacketInfo.groupMoneyType = type;
            redPacketInfo.totalCount = packetCount;
            //发送红包请求
            checkTokenAndPay(redPacketInfo, putMoneyButton);
        }
        // Cycles through the greetings. Each click shows greetings[initCount] and advances it, and
        // once initCount reaches the array length it wraps to 0. With three greetings and
        // initCount at 2, clicks show entries 2, 0, 1.
        if(v.getId() == R.id.btn_layout){
            String greetingText;
            if (initCount < greetings.length) {
                greetingText = greetings[initCount];
                initCount++;
            } else {
                initCount = 0;
                greetingText = greetings[initCount];
                initCount++;
            }
            greetingsInput.setText(greetingText);
        }
        // Flips the mode, then slides the amount row in from its own width back to 0 over 300 ms.
        // The field and labels change only when the slide ends.
        if(v.getId() == R.id.tv_change_type){
            randomType = !randomType;
            ObjectAnimator animator = ObjectAnimator.ofFloat(moneyAmountLayout, "translationX", moneyAmountLayout.getWidth(), 0);
            animator.setDuration(300);
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Converts the typed amount so the money sent stays the same. Switching to
                    // random multiplies the per-packet amount by the count (2 × 4 = 8); switching
                    // to average divides (8 / 4 = 2). Setting the text reruns the amount watcher,
                    // which revalidates under the new mode.
                    String amountInputText = moneyAmountInput.getText().toString();
                    String countText = moneyCountInput.getText().toString();

                    if(!TextUtils.isEmpty(amountInputText) && !TextUtils.isEmpty(countText)){
                        try {
                            double amount = Double.valueOf(amountInputText);
                            int count = Integer.valueOf(countText);
                            // A count of 0 is treated as 1, so the amount is neither zeroed nor
                            // divided by zero.
                            count = count == 0?1:count;
                            String formatMoney;
                            if(randomType){
                                formatMoney = formatMoney(amount * count);
                            }else{
                                formatMoney = formatMoney(amount / count);
                            }
                            moneyAmountInput.setText(formatMoney);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    // Labels, icon and rule text follow the new mode; the switch link offers the
                    // other mode.
                    if(randomType){
                        totalMoneyText.setText(context.getString(R.string.group_money_total));
                        randomIcon.setVisibility(View.VISIBLE);
                        typeInfoText.setText(context.getString(R.string.group_rule_tips_random));
                        changeTypeText.setText(context.getString(R.string.group_change_normal));
                    }else{
                        totalMoneyText.setText(context.getString(R.string.group_money_every));
                        randomIcon.setVisibility(View.GONE);
                        typeInfoText.setText(context.getString(R.string.group_rule_tips_normal));
                        changeTypeText.setText(context.getString(R.string.group_change_random));
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

        }

        if(v.getId() == R.id.layout_members){
            // Inputs are saved only outside exclusive mode, so the saved values always belong to a
            // group-wide packet.
            if(!exclusiveMode){//保存输入框中的内容
                savedAmount = moneyAmountInput.getText().toString();
                savedCount = moneyCountInput.getText().toString();
            }
            Intent intent = new Intent(context, RPGroupMemberActivity.class);
            intent.putExtra("group_id",redPacketInfo.toGroupId);
            intent.putParcelableArrayListExtra("group_members",selectedMembers);
            // Request code 1 is the one onActivityResult matches.
            startActivityForResult(intent,1);
        }
    }

    /**
     * Restores the count before the amount, so the amount watcher validates against the saved
     * count. The icon drawable is reset because exclusive mode replaced it with the exclusive one.
     */
    public void restoreInputs() {
        moneyCountInput.setText(savedCount);
        moneyAmountInput.setText(savedAmount);
        randomIcon.setBackgroundResource(R.drawable.rp_random_icon);
        if(randomType){
            totalMoneyText.setText(context.getString(R.string.group_money_total));
            randomIcon.setVisibility(View.VISIBLE);
            typeInfoText.setText(context.getString(R.string.group_rule_tips_random));
            changeTypeText.setText(context.getString(R.string.group_change_normal));
        }else{
            totalMoneyText.setText(context.getString(R.string.group_money_every));
            randomIcon.setVisibility(View.GONE);
            typeInfoText.setText(context.getString(R.string.group_rule_tips_normal));
            changeTypeText.setText(context.getString(R.string.group_change_random));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data leaves the mode and the inputs as they are.
        if(data == null){
            return;
        }
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            selectedUser = data.getParcelableExtra("group_member");
            selectedMembers = data.getParcelableArrayListExtra("group_members");
            // "Everyone" is recognised by comparing the member's nickname with the tv_all_person
            // string; any other member switches to exclusive mode.
            if(!TextUtils.equals(selectedUser.userNickname,context.getString(R.string.tv_all_person))){
                exclusiveMode = true;
                // Exclusive mode fixes one packet. The count field is disabled and set to 1, which
                // runs the count watcher, and the amount is cleared so it must be typed again.
                moneyCountInput.setEnabled(false);
                moneyCountInput.setText("1");
                moneyAmountInput.setText("");
                totalMoneyText.setText("");
                setPutButtonEnabled(false);
                randomIcon.setVisibility(View.VISIBLE);
                randomIcon.setBackgroundResource(R.drawable.rp_exclusive_icon);
                // The random/average switch is hidden because exclusive packets ignore randomType
                // when sent.
                changeTypeText.setVisibility(View.GONE);
                totalMoneyText.setText(context.getString(R.string.group_money_total));
                // With no known member count, the label is shown with the text that takes no
                // number.
                if(redPacketInfo.groupMemberCount <= 0){
                    groupCountText.setVisibility(View.VISIBLE);
                    groupCountText.setText(R.string.group_choose_few_person2);
                }else {
                    String format = String.format(getResources().getString(R.string.group_choose_few_person), redPacketInfo.groupMemberCount + "");
                    groupCountText.setText(format);
                }
                typeInfoText.setText(context.getString(R.string.msg_choose_few_person_red_packet));
            } else {
                // Returning to everyone re-enables the count and the mode switch and restores the
                // saved inputs and mode labels.
                exclusiveMode = false;
                moneyCountInput.setEnabled(true);
                changeTypeText.setVisibility(View.VISIBLE);
                if(redPacketInfo.groupMemberCount <= 0){
                    groupCountText.setVisibility(View.GONE);
                }else {
                    String format = String.format(getResources().getString(R.string.group_member_count), redPacketInfo.groupMemberCount + "");
                    groupCountText.setText(format);
                }
                restoreInputs();
            }
            // The picked member's nickname is shown in both branches, including the "everyone"
            // entry.
            receiveNameText.setText(selectedUser.userNickname);
        }

    }


    /**
     * 验证各输入项是否合理
     */
    private boolean validateInput() {
        // Checks run in order and stop at the first failure: empty amount, an amount not above 0,
        // then a per-packet amount above limit. Each failure shows its own tip.
        if (TextUtils.isEmpty(amountText)) {
            showTip(context.getString(R.string.input_money_amount));
            return true;
        }
        if (Double.valueOf(amountText) <= 0) {
            showTip(context.getString(R.string.input_money_zero));
            return true;
        }

        // an average packet's amount is already per packet
        if((randomType ? Double.valueOf(amountText)/packetCount : Double.valueOf(amountText)) > limit) {
            showTip(String.format(context.getResources().getString(R.string.input_money_limited), formatAmount(limit)));
            return true;
        }

        return false;
    }

    /**
     * 显示错误提示
     */
    private void showTip(String msg){
        // Tips appear in the inline pop layout. hideTip only hides the layout and leaves the old
        // text in place.
        popLayout.setVisibility(View.VISIBLE);
        popupMsgText.setText(msg);
    }

    private void hideTip(){
        popLayout.setVisibility(View.GONE);
    }

}
