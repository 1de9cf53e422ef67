/*
 * Lets a tester choose ad channels and set a global-replace switch, then saves the choice and ends
 * the app. onCreate takes the TestAdConfigManager singleton and inits it, binds the views, and
 * restores the saved switch. It then loads the channel list, snapshots the starting switch and
 * selection, and requests a test config asynchronously. Edits only change UI state; saveAndRestart
 * compares them with the snapshot and, after confirmation, persists them. It then passes the test
 * config, or null when the switch is off, along with the selected ids to applyTestConfig.
 * clearData wipes what the manager stores and also ends the app.
 */
package xyz.calretra.amps.debuggertool.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import xyz.calretra.amps.debuggertool.R;
import xyz.calretra.amps.debuggertool.bean.ChannelInfoBean;
import xyz.calretra.amps.debuggertool.util.TestAdConfigManager;
import xyz.calretra.amps.debuggertool.view.adapter.ChannelAdapter;
import xyz.calretra.amps.model.config.response.AMPSConfigResponseModel;

/**
 * 广告预览页面
 */
public class AdTestingActivity extends BaseActivity {
    private static final String TAG = "AdTestingActivity";

    // UI 组件
    private SwitchCompat swGlobalReplace;
    private RecyclerView rvChannelList;
    private ChannelAdapter channelAdapter;
    private Button btnSelectAll;
    private Button btnSelectReverse;
    private Button btnSave;
    private Button btnClear;

    // 数据
    private List<ChannelInfoBean> channelList;
    /**
     * This stays null until the requestTestConfig success callback assigns it, on the request's
     * thread.
     */
    volatile AMPSConfigResponseModel testConfig;  // 测试数据配置
    TestAdConfigManager configManager;  // 配置管理器

    // 初始状态快照（用于检测变化）
    private boolean initialSwitchState;
    /**
     * Copied in loadChannelListFromSDK after saved selections are applied. saveAndRestart compares
     * the current state against this and initialSwitchState to decide whether anything changed.
     */
    private List<String> initialSelectedIds;

    public static void startActivity(Activity act){
        Intent intent = new Intent(act, AdTestingActivity.class);
        act.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.amps_activity_ad_testing;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("广告全局预览");

        Log.d(TAG, "[onCreate] 开始初始化...");

        // 初始化配置管理器（传入 Activity Context）
        configManager = TestAdConfigManager.getInstance();
        // init receives mAct before any of the manager calls that follow. restoreUserOperations
        // must run before loadData, because loadChannelListFromSDK snapshots the switch. If the
        // order were swapped, the snapshot would hold the layout default and a saved "on" switch
        // would look like an edit.
        configManager.init(mAct);

        // 初始化UI
        initViews();

        // 恢复用户操作状态
        restoreUserOperations();

        // 加载数据
        loadData();
    }

    /**
     * 清除数据
     */
    private void clearData() {
        Log.d(TAG, "[clearData] 清除测试数据...");

        // Nothing is cleared until the user confirms; the cancel button just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("清除数据")
                .setMessage("确定要清除所有测试数据吗？\n\n将清除：\n• 开关状态\n• 渠道选择\n• 测试配置缓存\n\n清除后将关闭应用")
                .setPositiveButton("确定", (dialog, which) -> {
                    // 清除测试数据
                    configManager.clearTestData();

                    Toast.makeText(this, "数据已清除，即将关闭应用", Toast.LENGTH_SHORT).show();

                    // 结束应用
                    configManager.killApp(this);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 初始化UI组件并设置监听器
     */
    private void initViews() {
        swGlobalReplace = findViewById(R.id.swGlobalReplace);
        rvChannelList = findViewById(R.id.rvChannelList);
        btnSelectAll = findViewById(R.id.btnSelectAll);
        btnSelectReverse = findViewById(R.id.btnSelectReverse);
        btnSave = findViewById(R.id.btnSave);
        btnClear = findViewById(R.id.btnClear);

        // 初始化RecyclerView
        channelAdapter = new ChannelAdapter();
        // The adapter starts with no channels; loadChannelListFromSDK fills it later.
        rvChannelList.setAdapter(channelAdapter);

        // 全局广告替换开关变化
        swGlobalReplace.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // 只更新开关状态，不自动保存
            // 用户点击"保存"按钮时才真正保存
        });

        // 渠道选择监听
        channelAdapter.setOnCheckedChangeListener((channelId, isChecked) -> {
            // 只更新UI状态，不自动保存
            // 用户点击"保存"按钮时才真正保存
        });

        // 全选按钮
        btnSelectAll.setOnClickListener(v -> {
            // This changes only the adapter's selection; nothing is persisted until btnSave is
            // pressed and confirmed.
            channelAdapter.selectAll();
        });

        // 反选按钮
        btnSelectReverse.setOnClickListener(v -> {
            channelAdapter.selectReverse();
        });

        // 保存按钮（根据逻辑判断处理）
        btnSave.setOnClickListener(v -> {
            saveAndRestart();
        });

        // 清除数据按钮
        btnClear.setOnClickListener(v -> {
            clearData();
        });
    }

    /**
     * 比较两个 ID 列表是否相同
     */
    private boolean isListEquals(List<String> list1, List<String> list2) {
        // Null equals only null, and lists of different sizes are never equal.
        if (list1 == null && list2 == null) return true;
        if (list1 == null || list2 == null) return false;
        if (list1.size() != list2.size()) return false;

        // 转换为 Set 进行比较
        Set<String> set1 = new HashSet<>(list1);
        // Comparing as sets ignores order, so [a, b] and [b, a] count as unchanged.
        Set<String> set2 = new HashSet<>(list2);

        return set1.equals(set2);
    }

    /**
     * 从 SDK 加载渠道列表
     */
    private void loadChannelListFromSDK() {
        Log.d(TAG, "[loadChannelListFromSDK] 加载渠道列表...");

        // 使用 TestAdConfigManager 提取渠道列表
        channelList = configManager.extractChannelListFromSDK();

        // On a null or empty list the snapshot is taken here, with no channels selected.
        if (channelList == null || channelList.isEmpty()) {
            Log.w(TAG, "[loadChannelListFromSDK] 未找到渠道数据");
            Toast.makeText(this, "未找到渠道数据", Toast.LENGTH_SHORT).show();
            initialSwitchState = swGlobalReplace.isChecked();
            initialSelectedIds = new ArrayList<>(channelAdapter.getSelectedIds());
            return;
        }

        Log.d(TAG, "[loadChannelListFromSDK] 渠道列表加载成功，共 " + channelList.size() + " 个");

        // 更新UI
        channelAdapter.setChannelList(channelList);

        // 保存SDK原始配置快照（仅在需要时保存）
        configManager.saveOriginalConfigIfNeeded();

        // 打印SDK原始配置摘要
        AMPSConfigResponseModel sdkConfig = configManager.getOriginalConfig();
        configManager.printConfigSummary(sdkConfig, "SDK原始数据");

        // 读取已保存的选中列表并更新
        List<String> selectedIds = configManager.getSelectedChannels();
        // Saved ids are applied only when non-empty; otherwise the adapter keeps whatever
        // selection setChannelList produced.
        if (selectedIds != null && !selectedIds.isEmpty()) {
            channelAdapter.setSelectedIds(selectedIds);
        }

        // 保存初始快照（用于检测变化）
        initialSwitchState = swGlobalReplace.isChecked();
        // The copy keeps later adapter changes out of the snapshot. The switch is read here, after
        // restoreUserOperations set it, so the saved state is the baseline.
        initialSelectedIds = new ArrayList<>(channelAdapter.getSelectedIds());
    }

    /**
     * 加载所有数据
     */
    private void loadData() {
        // 加载渠道列表，开关状态
        loadChannelListFromSDK();

        // 加载测试配置
        loadTestConfig();
    }

    /**
     * 加载测试数据配置
     */
    private void loadTestConfig() {
        // UI-thread work inside the callbacks is wrapped in runOnUiThread, while testConfig itself
        // is assigned before that hop.
        configManager.requestTestConfig(new TestAdConfigManager.TestConfigCallback() {
            @Override
            public void onSuccess(AMPSConfigResponseModel testConfig) {
                AdTestingActivity.this.testConfig = testConfig;
                runOnUiThread(() -> {
                    Log.d(TAG, "[loadTestConfig] 测试配置加载成功");
                    // 打印测试数据配置摘要
                    configManager.printConfigSummary(testConfig, "测试数据(appId=YOUR_APP_ID)");
                });
            }

            @Override
            public void onFailure(String error) {
                runOnUiThread(() -> {
                    Log.e(TAG, "[loadTestConfig] 测试配置加载失败: " + error);
                });
            }
        });
    }

    /**
     * 恢复用户操作状态
     */
    private void restoreUserOperations() {
        // 1. 恢复开关状态
        boolean isEnabled = configManager.isGlobalReplaceEnabled();
        // Setting the switch fires its listener, which does nothing, so restoring it does not
        // count as an edit.
        swGlobalReplace.setChecked(isEnabled);

        // 2. 读取已保存的选中列表
        configManager.getSelectedChannels();
    }

    /**
     * 保存配置并重启应用
     */
    private void saveAndRestart() {
        Log.d(TAG, "[saveAndRestart] 保存并重启...");

        // 1. 获取当前状态
        boolean currentSwitchState = swGlobalReplace.isChecked();
        List<String> currentSelectedIds = channelAdapter.getSelectedIds();

        // 2. 检测是否有变化
        boolean switchChanged = (initialSwitchState != currentSwitchState);
        // Example: the page starts with the switch off and [a, b] selected. Turning the switch on
        // with the same channels gives switchChanged true, so the dialog still opens.
        boolean channelChanged = !isListEquals(initialSelectedIds, currentSelectedIds);

        // 3. 判断是否需要执行操作
        if (!switchChanged && !channelChanged) {
            // 无变化
            Toast.makeText(this, "未操作", Toast.LENGTH_SHORT).show();
            // With no change nothing is saved and the app keeps running.
            return;
        }


        // 4. 显示确认对话框
        new AlertDialog.Builder(this)
                .setTitle("保存并重启")
                .setMessage("确定要保存配置并重启应用吗？\n\n" +
                        "选中的渠道：" + currentSelectedIds.size() + " 个\n" +
                        "全局替换：" + (swGlobalReplace.isChecked() ? "开启" : "关闭"))
                .setPositiveButton("确定", (dialog, which) -> {
                    // With the switch on, nothing is saved until the test config has arrived.
                    if (swGlobalReplace.isChecked() && testConfig == null) {
                        Toast.makeText(this, "配置保存失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 保存配置
                    configManager.saveGlobalReplaceEnabled(swGlobalReplace.isChecked());
                    // Both values are persisted before applyTestConfig runs, so they stay saved
                    // even when it returns false.
                    configManager.saveSelectedChannels(currentSelectedIds);

                    // 执行操作流程：开启全局替换时使用测试配置
                    AMPSConfigResponseModel modifiedConfig = swGlobalReplace.isChecked() ? testConfig : null;
                    // The app is ended only when applyTestConfig returns true. On false the user
                    // stays on the page and the snapshot is not updated, so pressing save again
                    // repeats the whole attempt.
                    if(configManager.applyTestConfig(modifiedConfig, currentSelectedIds)){
                        Toast.makeText(this, "配置已保存，即将关闭应用", Toast.LENGTH_SHORT).show();
                        configManager.killApp(this);
                    }else{
                        Toast.makeText(this, "配置保存失败", Toast.LENGTH_SHORT).show();
                    }

                })
                .setNegativeButton("取消", null)
                .show();
    }
}
