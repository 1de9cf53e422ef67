package xyz.calretra.amps.debuggertool.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediationconfig.MediationConfigService;
import xyz.calretra.amps.debuggertool.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static xyz.calretra.amps.debuggertool.view.activity.ScreenHelper.laidOut;
import static xyz.calretra.amps.debuggertool.view.activity.ScreenHelper.text;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    private MediationConfigService service;

    @After
    public void tearDown() {
        service.stop();
    }

    private static List<String> column(RecyclerView list, int id) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            values.add(text(list.getChildAt(i), id));
        }
        return values;
    }

    private static AdDetailActivity detail(String spaceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdDetailActivity.class).putExtra("spaceId", spaceId);
        return Robolectric.buildActivity(AdDetailActivity.class, intent).setup().get();
    }

    @Test
    public void sdkStartFillsTheAdListByTypeWithHeadersAndTapOpensDetail() throws Exception {
        service = ScreenHelper.service(new File("stubs/mediationconfig"));
        ScreenHelper.startSdk("demo_app");

        AdListActivity adList = Robolectric.buildActivity(AdListActivity.class).setup().get();
        RecyclerView rows = laidOut(adList, R.id.rvAdList);

        assertEquals(Arrays.asList("sp_splash", "sp_inter", "sp_reward", "sp_native_tpl", "sp_native_self"), column(rows, R.id.tvSpaceId));
        assertEquals(Arrays.asList("开屏广告", "插屏广告", "激励视频广告", "原生广告", null), column(rows, R.id.tvAdType));

        rows.getChildAt(2).performClick();
        Intent opened = shadowOf(adList).getNextStartedActivity();
        assertEquals(AdDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("sp_reward", opened.getStringExtra("spaceId"));
    }

    @Test
    public void spaceDetailListsItsSourcesAndTapOpensTheSourceTest() throws Exception {
        service = ScreenHelper.service(new File("stubs/mediationconfig"));
        ScreenHelper.startSdk("demo_app");

        AdDetailActivity detail = detail("sp_native_tpl");
        View content = detail.findViewById(android.R.id.content);
        assertEquals("sp_native_tpl", text(content, R.id.tvSpaceId));
        assertEquals("原生模板广告", text(content, R.id.tvAdType));
        RecyclerView rows = laidOut(detail, R.id.rvAdSource);
        assertEquals(Arrays.asList("gdt_native_01", "csj_native_01", "ks_native_01"), column(rows, R.id.tvAdSourceId));
        assertEquals(Arrays.asList("Bidding", null, null), column(rows, R.id.tvBidding));
        assertEquals(R.drawable.amps_adn_gdt, shadowOf(((ImageView) rows.getChildAt(0).findViewById(R.id.ivAdn)).getDrawable()).getCreatedFromResId());

        rows.getChildAt(0).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(AdSourceTestActivity.class.getName(), opened.getComponent().getClassName());
        AdSourceTestActivity test = Robolectric.buildActivity(AdSourceTestActivity.class, opened).setup().get();
        View testContent = test.findViewById(android.R.id.content);
        assertEquals("gdt_native_01", text(testContent, R.id.tvSpaceId));
        assertEquals("优量汇", text(testContent, R.id.tvAdnName));
    }

    @Test
    public void nullTypesSortFirstAndEachTypeRunGetsOneHeader() throws Exception {
        service = ScreenHelper.service(ScreenHelper.folderWith("{\"mediation\":{\"spaceList\":["
                + "{\"spaceId\":\"a\",\"adType\":\"2\"},{\"spaceId\":\"b\"},{\"spaceId\":\"c\",\"adType\":\"1\"},"
                + "{\"spaceId\":\"d\"},{\"spaceId\":\"e\",\"adType\":\"2\"}]}}"));
        ScreenHelper.startSdk("app");

        RecyclerView rows = laidOut(Robolectric.buildActivity(AdListActivity.class).setup().get(), R.id.rvAdList);

        assertEquals(Arrays.asList("b", "d", "c", "a", "e"), column(rows, R.id.tvSpaceId));
        assertEquals(Arrays.asList("未知广告", null, "开屏广告", "插屏广告", null), column(rows, R.id.tvAdType));
    }

    @Test
    public void nativeLabelFollowsTheFirstNonEmptySourceList() throws Exception {
        service = ScreenHelper.service(ScreenHelper.folderWith("{\"mediation\":{\"spaceList\":["
                + "{\"spaceId\":\"self\",\"adType\":\"5\",\"s2sAdSourceList\":[],"
                + "\"c2sAdSourceList\":[{\"spaceId\":\"x\",\"seatId\":\"1\",\"renderType\":\"0\",\"biddingType\":\"C2S\"}],"
                + "\"wfAdSourceList\":[{\"spaceId\":\"y\",\"seatId\":\"2\",\"renderType\":\"1\",\"biddingType\":\"WF\"}]},"
                + "{\"spaceId\":\"tpl\",\"adType\":\"5\",\"floorAdSourceList\":[{\"spaceId\":\"z\",\"seatId\":\"9\",\"renderType\":\"1\",\"biddingType\":\"WF\"}]}]}}"));
        ScreenHelper.startSdk("app");

        assertEquals("原生自渲染广告", text(detail("self").findViewById(android.R.id.content), R.id.tvAdType));
        AdDetailActivity template = detail("tpl");
        assertEquals("原生模板广告", text(template.findViewById(android.R.id.content), R.id.tvAdType));
        RecyclerView rows = laidOut(template, R.id.rvAdSource);
        assertEquals(Arrays.asList("z"), column(rows, R.id.tvAdSourceId));
        assertNull(((ImageView) rows.getChildAt(0).findViewById(R.id.ivAdn)).getDrawable());
    }

    @Test
    public void unknownSpaceOrNoConfigOpensEmpty() throws Exception {
        service = ScreenHelper.service(new File("stubs/mediationconfig"));
        ScreenHelper.startSdk("demo_app");

        AdDetailActivity detail = detail("no_such_space");
        View content = detail.findViewById(android.R.id.content);
        assertEquals("", text(content, R.id.tvSpaceId));
        assertEquals("", text(content, R.id.tvAdType));
        assertEquals(0, laidOut(detail, R.id.rvAdSource).getAdapter().getItemCount());

        ScreenHelper.startSdk("unknown_app");
        AdListActivity adList = Robolectric.buildActivity(AdListActivity.class).setup().get();
        assertNotNull(adList.findViewById(R.id.rvAdList));
        assertEquals(0, laidOut(adList, R.id.rvAdList).getAdapter().getItemCount());
    }
}
