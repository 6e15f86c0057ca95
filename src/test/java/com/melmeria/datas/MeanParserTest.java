/*
 * Checks how MeanParser reads spoken Chinese commands. Each test parses one phrase with a fresh
 * parser built with 3 and reads the public fields it fills: the meaning type, the title or
 * category, control and seek values, the item index, or the target app.
 */
package com.melmeria.datas;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.search2.MeanType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeanParserTest {
    /**
     * A new parser for every phrase means no state carries over between calls.
     */
    private static MeanParser parse(String text) {
        MeanParser parser = new MeanParser(3);
        parser.parseTitle(text);
        return parser;
    }

    @Test
    public void aTitleIsOpened() {
        MeanParser parser = parse("我想看大话西游");
        assertEquals(MeanType.MEAN_OPEN, parser.meanType);
        assertEquals("大话西游", parser.title);
        assertEquals(0, parser.categoryType);
    }

    @Test
    public void aChannelKeepsItsSuffixAndAFilmWordIsDropped() {
        assertEquals("湖南台", parse("湖南台").title);
        assertEquals("湖南台", parse("直播湖南台").title);
        // A trailing film word is dropped, so 台湾电影 gives 台湾. A channel keeps its 台 suffix and
        // loses the leading live-broadcast word.
        assertEquals("台湾", parse("台湾电影").title);
    }

    @Test
    public void aCategoryIsOpened() {
        MeanParser parser = parse("播放喜剧分类的电影");
        assertEquals(MeanType.MEAN_OPEN, parser.meanType);
        assertEquals("喜剧", parser.category);
        assertEquals(3, parser.categoryType);
    }

    @Test
    public void playControlCarriesTheSeekTime() {
        MeanParser forward = parse("快进1小时30分钟");
        assertEquals(MeanType.MEAN_PLAY_CTRL, forward.meanType);
        // The expected control codes are 1 for fast forward, 2 for rewind and 3 for pause.
        assertEquals(1, forward.playCtrlType);
        // One hour thirty minutes is 3600000 + 1800000 = 5400000 ms, and thirty seconds is 30000
        // ms.
        assertEquals(5400000L, forward.seekMs);
        MeanParser back = parse("快退30秒");
        assertEquals(2, back.playCtrlType);
        assertEquals(30000L, back.seekMs);
        assertEquals(3, parse("暂停").playCtrlType);
    }

    @Test
    public void anEpisodeNumberInChineseNumeralsSwitchesItem() {
        MeanParser parser = parse("第三十二集");
        assertEquals(MeanType.MEAN_NUM_SWITCH, parser.meanType);
        // Chinese numerals are converted together with their units: 三十二 is 3 × 10 + 2 = 32 and
        // 三万五千 is 3 × 10000 + 5 × 1000 = 35000. Arabic digits such as 105 are read directly.
        assertEquals(32L, parser.itemIndex);
        assertEquals(35000L, parse("三万五千").itemIndex);
        assertEquals(105L, parse("第105个").itemIndex);
    }

    @Test
    public void anAppWordAloneJumpsToThatApp() {
        MeanParser parser = parse("打开直播");
        assertEquals(MeanType.MEAN_JUMP_OTH_APP, parser.meanType);
        // A bare app word after 打开 maps to an app name, here LIVE for 直播.
        assertEquals("LIVE", parser.jumpAppName);
    }
}
