/*
 * Plays short interface sounds and spoken prompts through one Android SoundPool, keyed by the int
 * constants declared below. init(Context) must run first: it builds the pool, loads the click
 * sound under BUTTON_CLICK, fills voiceMap with text labels that map to prompt constants, and
 * copies the current music-stream level into both channel volumes. playClick, playVoiceHint and
 * playSound each look a constant up in soundIdArray and play it once at leftVolume and
 * rightVolume. Each of the three is gated by its own enable flag, which the matching setter
 * toggles. release() frees the pool, and only another init() builds a new one.
 */
package prirefen.userpad;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one SoundPool plus two lookup tables, one from constant to loaded sound ID and one from
 * text label to constant; a new instance has an empty table and a null pool until init(Context)
 * runs.
 */
public class SoundManager {
	/**
	 * BUTTON_CLICK (0) is the only key that init() puts into soundIdArray, and playClick plays
	 * exactly this key, so it is the one constant that has an entry once init() has run.
	 */
	public static final int BUTTON_CLICK = 0;
	/**
	 * VOICE_HINT1, VOICE_HINT2 and the four BUZZER constants (1 to 6) have no case in
	 * playVoiceHint's switch, so that method ignores them; playSound can still play them because
	 * it looks any key up directly.
	 */
	public static final int VOICE_HINT1 = 1;
	public static final int VOICE_HINT2 = 2;
	public static final int BUZZER1 = 3;
	public static final int BUZZER2 = 4;
	public static final int BUZZER3 = 5;
    public static final int BUZZER4 = 6;
	/**
	 * ANMO (7) through ZUODIANQINANGKAI (132) form one unbroken run of values, each with its own
	 * case in playVoiceHint; a constant added to this run is only heard through playVoiceHint if
	 * it also gets a case there.
	 */
	public static final int ANMO = 7;
	public static final int ANMOYIYIZANTING = 8;
	public static final int BANGZHU = 9;
	public static final int BIJIANQINANGGUAN = 10;
	public static final int BIJIANQINANGKAI = 11;
	public static final int BUWEIXUANZE = 12;
	public static final int DIANYUANGUAN = 13;
	public static final int DINGDIAN = 14;
	public static final int DINGDIANSHANGXIATIAOJIE = 15;
	public static final int DINGDIANSHANGYI = 16;
	public static final int DINGDIANXIAYI = 17;
	public static final int FANHUI = 18;
	public static final int FENGMINGQITISHIGUAN = 19;
	public static final int FENGMINGQITISHUKAI = 20;
	public static final int FUDUTIAOJIE = 21;
	public static final int GUNLUN1JI = 22;
	public static final int GUNLUN2JI = 23;
	public static final int GUNLUN3JI = 24;
	public static final int GUNLUNGONGNENGCAOZUO = 25;
	public static final int GUNLUNGUANBI = 26;
	public static final int GUNLUNJIAKUAI = 27;
	public static final int GUNLUNJIANMAN = 28;
	public static final int GUNLUNKAIQI = 29;
	public static final int HUANYING = 30;
	public static final int JIANWEITIAODI = 31;
	public static final int JIANWEITIAOGAO = 32;
	public static final int JIANWEITIAOJIE = 33;
	public static final int JINGHEYAOQINANGGUAN = 34;
	public static final int JINGHEYAOQINANGKAI = 35;
	public static final int JIYIGONGNENG = 36;
	public static final int JUBU = 37;
	public static final int KAOBEIQI = 38;
	public static final int KAOBEISHENGJIANTIAOJIE = 39;
	public static final int KAOBEITANG = 40;
	public static final int KOUJI = 41;
	public static final int KUAN = 42;
	public static final int KUANDUBIANZHAI = 43;
	public static final int KUANDUJIAKUAN = 44;
	public static final int LABATISHIGUAN = 45;
	public static final int LABATISHIKAI = 46;
	public static final int LINGZHONGLI1JI = 47;
	public static final int LINGZHONGLI2JI = 48;
	public static final int LINGZHONGLIGUAN = 49;
	public static final int PILAOHUIFU = 50;
	public static final int QIAOJI = 51;
	public static final int QIDONG = 52;
	public static final int QINANGBUWEIXUANZE = 53;
	public static final int QINANGGUANBI = 54;
	public static final int QINANGKAIGUAN = 55;
	public static final int QINANGKAIQI = 56;
	public static final int QINANGLIDU1JI = 57;
	public static final int QINANGLIDU2JI = 58;
	public static final int QINANGLIDU3JI = 59;
	public static final int QINANGLIDU4JI = 60;
	public static final int QINANGLIDU5JI = 61;
	public static final int QINANGLIDUJIANRUO = 62;
	public static final int QINANGLIDUTIAOJIE = 63;
	public static final int QINANGLIDUZENGJIA = 64;
	public static final int QINANGZIDONGGUAN = 65;
	public static final int QINANGZIDONGKAI = 66;
	public static final int QINGANSHANGXIAWEIZHITIAOJIEJIANBUWEIZHI = 67;
	public static final int QINGSONGANMO = 68;
	public static final int QUANCHENG = 69;
	public static final int RELIAO = 70;
	public static final int RELIAOGUAN = 71;
	public static final int RELIAOKAI = 72;
	public static final int ROUNIE = 73;
	public static final int ROUQIAOTONGBU = 74;
	public static final int SHANGBANSHENQIYAGUAN = 75;
	public static final int SHANGBANSHENQIYAKAI = 76;
	public static final int SHANGBANSHENZIDONG = 77;
	public static final int SHEZHI = 78;
	public static final int SHOUBIQINANGGUAN = 79;
	public static final int SHOUBIQINANGKAI = 80;
	public static final int SHOUCANGZHONG = 81;
	public static final int SHOUDONG = 82;
	public static final int SHUZHANANMO = 83;
	public static final int SUANTONGGAISHAN = 84;
	public static final int SUDU1JI = 85;
	public static final int SUDU2JI = 86;
	public static final int SUDU3JI = 87;
	public static final int SUDU4JI = 88;
	public static final int SUDU5JI = 89;
	public static final int SUDUJIAKUAI = 90;
	public static final int SUDUJIANMAN = 91;
	public static final int SUDUTIAOJIE = 92;
	public static final int TINGZHI = 93;
	public static final int TIXINGJIANCEZHONG = 94;
	public static final int TUIHEJIAOQINANGGUAN = 95;
	public static final int TUIHEJIAOQINANGKAI = 96;
	public static final int WUXIAOCAOZUO = 97;
	public static final int XIABANSHENZIDONG = 98;
	public static final int XIAOTUIJIASHANGSHENG = 99;
	public static final int XIAOTUIJIAXIAJIANG = 100;
	public static final int XIAOTUIQIANHOUTIAOJIE = 101;
	public static final int XIAOTUISHEN = 102;
	public static final int XIAOTUISHENGJIANTIAOJIE = 103;
	public static final int XIAOTUISUO = 104;
	public static final int YAOBAI1JI = 105;
	public static final int YAOBAI2JI = 106;
	public static final int YAOBAI3JI = 107;
	public static final int YAOBAIGUANBI = 108;
	public static final int YAOBAIJIAKUAI = 109;
	public static final int YAOBAIJIANRUO = 110;
	public static final int YAOBAIKAIQI = 111;
	public static final int YIDAOJIXIAN = 112;
	public static final int YINGWEN = 113;
	public static final int YINLIANGJIA = 114;
	public static final int YINLIANGJIAN = 115;
	public static final int YINYUE = 116;
	public static final int YINYUETONGBU = 117;
	public static final int YUYINGUAN = 118;
	public static final int YUYINKAI = 119;
	public static final int ZANTING = 120;
	public static final int ZHAI = 121;
	public static final int ZHENDONGGONGNENGCAOZUO = 122;
	public static final int ZHENDONGGUAN = 123;
	public static final int ZHENDONGJIANRUO = 124;
	public static final int ZHENDONGJIAQIANG = 125;
	public static final int ZHENDONGKAI = 126;
	public static final int ZHIYA = 127;
	public static final int ZHONG = 128;
	public static final int ZHONGWEN = 129;
	public static final int ZIDONG = 130;
	public static final int ZUODIANQINANGGUAN = 131;
	/**
	 * 132 is the highest value; the values serve as SparseArray keys, which need not be
	 * contiguous, but playVoiceHint only acts on values that have a matching case.
	 */
	public static final int ZUODIANQINANGKAI = 132;

	/**
	 * Null until init() assigns it; every play method and release() dereference it, and only
	 * playVoiceHint wraps that in a catch, so playClick, playSound or release before init() throw
	 * NullPointerException.
	 */
	public SoundPool mSoundPool;
    /**
     * Maps a constant to the sound ID that SoundPool.load returned; get() on a key with no entry
     * yields null, and passing that null to play unboxes it to int, which throws
     * NullPointerException.
     */
    public SparseArray<Integer> soundIdArray = new SparseArray<Integer>();
	/**
	 * Both channel levels start at 0.5 and keep that value only until init() overwrites them with
	 * the music-stream level; every play call passes them unchanged as its left and right volume.
	 */
	float leftVolume = 0.5f;// 左声道
	float rightVolume = 0.5f;// 右声道

	/**
	 * Checked only by playClick; playSound and playVoiceHint ignore it, so turning it off leaves
	 * beeps and voice prompts playing.
	 */
	private boolean isSoundEnableFlg = true; // 是否有声音反馈
	/**
	 * Checked only by playSound, which plays whatever key it is given, including BUTTON_CLICK; it
	 * has no effect on playClick.
	 */
	private boolean isBeepEnableFlg = true; // 是否播放BEEP声
	/**
	 * Starts false, unlike the other two flags, so playVoiceHint stays silent until
	 * setVoiceEnable(true) is called.
	 */
	private boolean isVoiceHintEnableFlg = false; // 是否播放语音提示

	/**
	 * Lookup from text label to prompt constant, filled by init(); nothing in this class reads it,
	 * and several labels map to the same constant, so it cannot be inverted into one label per
	 * constant.
	 */
	public Map<String, Integer> voiceMap = new HashMap<String, Integer>();

	public long time = 0;
	public int soundPlayCount = 0;

	/**
	 * Order inside matters: the pool must exist before load is called, and the volume read comes
	 * last so it replaces the field defaults. A second call builds a new pool, stores a new
	 * BUTTON_CLICK ID, re-puts the same voiceMap entries and re-reads the system level, which
	 * discards any earlier setVolume value.
	 */
	public void init(Context context) {
		// Arguments are at most 5 simultaneous streams, the music stream type and source quality
		// 0. A sixth concurrent play makes the pool stop one running stream, and because every
		// play here uses priority 1, no sound outranks another.
		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        // load returns a sound ID at once while decoding continues in the background, so a
        // playClick made immediately after init() may produce no sound; the returned ID is stored
        // under key 0, where playClick finds it.
        soundIdArray.put(BUTTON_CLICK, mSoundPool.load(context, R.raw.sound_view_clicked, 1));

        // Labels must match the caller's text exactly, spaces and letter case included, because
        // HashMap compares keys with equals; the up and down labels of each pair map to different
        // constants, e.g. 38 and 40 for the first pair.
        voiceMap.put("背 UP START", KAOBEIQI);
        voiceMap.put("背 DOWN START", KAOBEITANG);

        voiceMap.put("腿 UP START", XIAOTUISHEN);
        voiceMap.put("腿 DOWN START", XIAOTUISUO);
        voiceMap.put("肩 UP START", JIANWEITIAOGAO);
        voiceMap.put("肩 DOWN START", JIANWEITIAODI);

        // Level labels end in a digit; suffix 0 maps to a separate constant instead of a level
        // number, so "零重力0" gives LINGZHONGLIGUAN (49) while "零重力1" and "零重力2" give 47 and 48.
        voiceMap.put("零重力0", LINGZHONGLIGUAN);
        voiceMap.put("零重力1", LINGZHONGLI1JI);
        voiceMap.put("零重力2", LINGZHONGLI2JI);

        // Same pattern with suffixes 0 to 3: 0 gives YAOBAIGUANBI (108) and 1 to 3 give 105 to
        // 107, so for 1 to 3 the constant equals 104 plus the suffix, while 0 does not follow that
        // rule.
        voiceMap.put("摇椅0", YAOBAIGUANBI);
        voiceMap.put("摇椅1", YAOBAI1JI);
        voiceMap.put("摇椅2", YAOBAI2JI);
        voiceMap.put("摇椅3", YAOBAI3JI);

        // Suffix 0 gives GUNLUNGUANBI (26) and 1 to 3 give 22 to 24, i.e. 21 plus the suffix; the
        // map is needed because 0 does not yield 21.
        voiceMap.put("滚轮0", GUNLUNGUANBI);
        voiceMap.put("滚轮1", GUNLUN1JI);
        voiceMap.put("滚轮2", GUNLUN2JI);
        voiceMap.put("滚轮3", GUNLUN3JI);

        // HashMap.put replaces the value for an equal key, so these two identical calls leave a
        // single entry mapping this label to RELIAO (70).
        voiceMap.put("加热", RELIAO);
        voiceMap.put("加热", RELIAO);


        // Strength suffixes 0 to 5: 0 gives QINANGGUANBI (54), and 1 to 5 give 57 to 61, so a
        // caller that appends level 3 to the label gets 59, QINANGLIDU3JI.
        voiceMap.put("气压强度0", QINANGGUANBI);
        voiceMap.put("气压强度1", QINANGLIDU1JI);
        voiceMap.put("气压强度2", QINANGLIDU2JI);
        voiceMap.put("气压强度3", QINANGLIDU3JI);
        voiceMap.put("气压强度4", QINANGLIDU4JI);
        voiceMap.put("气压强度5", QINANGLIDU5JI);
        // The automatic label maps to QINANGZIDONGKAI (66); no key in this map yields
        // QINANGZIDONGGUAN (65), so that constant is reachable only by passing it directly.
        voiceMap.put("气压自动", QINANGZIDONGKAI);

        // Program labels each map to a distinct constant: 50, 83, 68, 84, 77 and 98 in the order
        // written.
        voiceMap.put("疲劳恢复", PILAOHUIFU);
        voiceMap.put("舒展按摩", SHUZHANANMO);
        voiceMap.put("轻松按摩", QINGSONGANMO);
        voiceMap.put("酸痛改善", SUANTONGGAISHAN);
        voiceMap.put("上半身自动", SHANGBANSHENZIDONG);
        voiceMap.put("下半身自动", XIABANSHENZIDONG);
        // Two different body-area labels, this one and the one two lines down, both map to
        // JINGHEYAOQINANGKAI (35), so a lookup by either label yields the same prompt constant.
        voiceMap.put("颈部", JINGHEYAOQINANGKAI);
        voiceMap.put("肩部", SHANGBANSHENQIYAKAI);
        voiceMap.put("腰部", JINGHEYAOQINANGKAI);
        voiceMap.put("手部", SHOUBIQINANGKAI);
        voiceMap.put("臀部", ZUODIANQINANGKAI);
        voiceMap.put("腿部", TUIHEJIAOQINANGKAI);

        // Speed suffixes 1 to 5 give 85 to 89, i.e. 84 plus the suffix; there is no suffix-0 key
        // here, so a lookup for it returns null from HashMap.get.
        voiceMap.put("速度1", SUDU1JI);
        voiceMap.put("速度2", SUDU2JI);
        voiceMap.put("速度3", SUDU3JI);
        voiceMap.put("速度4", SUDU4JI);
        voiceMap.put("速度5", SUDU5JI);

        // Technique labels map to six distinct constants, 73, 41, 51, 127, 74 and 117; whether
        // each plays depends on soundIdArray holding an entry for it.
        voiceMap.put("揉捏", ROUNIE);
        voiceMap.put("叩击", KOUJI);
        voiceMap.put("敲击", QIAOJI);
        voiceMap.put("指压", ZHIYA);
        voiceMap.put("揉敲同步", ROUQIAOTONGBU);
        voiceMap.put("音乐同步", YINYUETONGBU);

        // Width labels map to KUAN (42), ZHONG (128) and ZHAI (121); the values are not in
        // ascending order, so nothing numeric can be derived from the label order.
        voiceMap.put("宽", KUAN);
        voiceMap.put("中", ZHONG);
        voiceMap.put("窄", ZHAI);

        // Mode and run-state labels; the last two map to ZANTING (120) and QIDONG (52), and init()
        // then moves on to the volume read.
        voiceMap.put("全程", QUANCHENG);
        voiceMap.put("局部", JUBU);
        voiceMap.put("定点", DINGDIAN);
        voiceMap.put("暂停", ZANTING);
        voiceMap.put("启动", QIDONG);

		 //===========读取系统音量 start=============================
		// 获取音频服务
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// 返回当前音量
		float streamVolumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// getStreamVolume returns an integer step index for STREAM_MUSIC, so it is divided by
		// getStreamMaxVolume into play()'s 0.0 to 1.0. A stream at step 7 of 15 makes both
		// channels 7/15. This runs last in init(), so it replaces the 0.5f field defaults.
		leftVolume = streamVolumeCurrent;
		rightVolume = streamVolumeCurrent;
		 //===========读取系统音量 end=============================
	}

	/**
	 * Sets both channels to one level with no range check; SoundPool volumes run from 0.0 to 1.0.
	 * After setVolume(0.2f) the next playClick plays at 0.2 on each side, until another setVolume
	 * or init() overwrites it.
	 */
	public void setVolume(float volume) {
		leftVolume = volume;
		rightVolume = volume;
	}

	/**
	 * Plays the click loaded by init(); requires init() first, and since only isSoundEnableFlg is
	 * checked, setBeepEnable(false) does not silence it.
	 */
	public void playClick() {
		if (!isSoundEnableFlg)
			return;
        // After the two volumes come priority 1, loop 0 (play once, no repeat) and rate 1f (normal
        // speed); the stream ID that play returns is not kept, so the sound cannot be stopped
        // early from here.
        mSoundPool.play(soundIdArray.get(BUTTON_CLICK), leftVolume, rightVolume, 1, 0, 1f);
	}

	// 未加载的语音在 get() 时返回 null，由各分支的 catch 吞掉
	public void playVoiceHint(int soundId) {
		// The flag is read on every call, so setVoiceEnable takes effect with the next hint; a
		// hint already playing keeps going.
		if (!isVoiceHintEnableFlg)
            return;
        // Each of the 126 cases, covering 7 through 132, passes its own label to get, so every
        // branch does the same as get(soundId); values that match no case fall to the closing
        // brace because there is no default branch.
        switch (soundId) {
            // Example: with voice enabled, playVoiceHint(ANMO) enters here and calls get(7); if
            // some caller had stored sound ID 3 under key 7, the pool plays sound 3 once at the
            // current channel volumes.
            case ANMO:
                try{
                    mSoundPool.play(soundIdArray.get(ANMO), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                // The break ends each branch; without it control would fall into the next case and
                // try that constant as well, so ANMO would also attempt ANMOYIYIZANTING.
                break;
            case ANMOYIYIZANTING:
                try{
                    mSoundPool.play(soundIdArray.get(ANMOYIYIZANTING), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case BANGZHU:
                try{
                    mSoundPool.play(soundIdArray.get(BANGZHU), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case BIJIANQINANGGUAN:
                try{
                    mSoundPool.play(soundIdArray.get(BIJIANQINANGGUAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case BIJIANQINANGKAI:
                try{
                    mSoundPool.play(soundIdArray.get(BIJIANQINANGKAI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case BUWEIXUANZE:
                try{
                    mSoundPool.play(soundIdArray.get(BUWEIXUANZE), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case DIANYUANGUAN:
                try{
                    mSoundPool.play(soundIdArray.get(DIANYUANGUAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case DINGDIAN:
                try{
                    mSoundPool.play(soundIdArray.get(DINGDIAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case DINGDIANSHANGXIATIAOJIE:
                try{
                    mSoundPool.play(soundIdArray.get(DINGDIANSHANGXIATIAOJIE), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case DINGDIANSHANGYI:
                try{
                    mSoundPool.play(soundIdArray.get(DINGDIANSHANGYI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case DINGDIANXIAYI:
                try{
                    mSoundPool.play(soundIdArray.get(DINGDIANXIAYI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case FANHUI:
                try{
                    mSoundPool.play(soundIdArray.get(FANHUI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case FENGMINGQITISHIGUAN:
                try{
                    mSoundPool.play(soundIdArray.get(FENGMINGQITISHIGUAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case FENGMINGQITISHUKAI:
                try{
                    mSoundPool.play(soundIdArray.get(FENGMINGQITISHUKAI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case FUDUTIAOJIE:
                try{
                    mSoundPool.play(soundIdArray.get(FUDUTIAOJIE), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case GUNLUN1JI:
                try{
                    mSoundPool.play(soundIdArray.get(GUNLUN1JI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case GUNLUN2JI:
                try{
                    mSoundPool.play(soundIdArray.get(GUNLUN2JI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case GUNLUN3JI:
                try{
                    mSoundPool.play(soundIdArray.get(GUNLUN3JI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case GUNLUNGONGNENGCAOZUO:
                try{
                    mSoundPool.play(soundIdArray.get(GUNLUNGONGNENGCAOZUO), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case GUNLUNGUANBI:
                try{
                    mSoundPool.play(soundIdArray.get(GUNLUNGUANBI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case GUNLUNJIAKUAI:
                try{
                    mSoundPool.play(soundIdArray.get(GUNLUNJIAKUAI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case GUNLUNJIANMAN:
                try{
                    mSoundPool.play(soundIdArray.get(GUNLUNJIANMAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case GUNLUNKAIQI:
                try{
                    mSoundPool.play(soundIdArray.get(GUNLUNKAIQI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case HUANYING:
                try{
                    mSoundPool.play(soundIdArray.get(HUANYING), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case JIANWEITIAODI:
                try{
                    mSoundPool.play(soundIdArray.get(JIANWEITIAODI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case JIANWEITIAOGAO:
                try{
                    mSoundPool.play(soundIdArray.get(JIANWEITIAOGAO), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case JIANWEITIAOJIE:
                try{
                    mSoundPool.play(soundIdArray.get(JIANWEITIAOJIE), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case JINGHEYAOQINANGGUAN:
                try{
                    mSoundPool.play(soundIdArray.get(JINGHEYAOQINANGGUAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case JINGHEYAOQINANGKAI:
                try{
                    mSoundPool.play(soundIdArray.get(JINGHEYAOQINANGKAI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case JIYIGONGNENG:
                try{
                    mSoundPool.play(soundIdArray.get(JIYIGONGNENG), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case JUBU:
                try{
                    mSoundPool.play(soundIdArray.get(JUBU), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case KAOBEIQI:
                try{
                    mSoundPool.play(soundIdArray.get(KAOBEIQI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case KAOBEISHENGJIANTIAOJIE:
                try{
                    mSoundPool.play(soundIdArray.get(KAOBEISHENGJIANTIAOJIE), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case KAOBEITANG:
                try{
                    mSoundPool.play(soundIdArray.get(KAOBEITANG), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case KOUJI:
                try{
                    mSoundPool.play(soundIdArray.get(KOUJI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case KUAN:
                try{
                    mSoundPool.play(soundIdArray.get(KUAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case KUANDUBIANZHAI:
                try{
                    mSoundPool.play(soundIdArray.get(KUANDUBIANZHAI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case KUANDUJIAKUAN:
                try{
                    mSoundPool.play(soundIdArray.get(KUANDUJIAKUAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case LABATISHIGUAN:
                try{
                    mSoundPool.play(soundIdArray.get(LABATISHIGUAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case LABATISHIKAI:
                try{
                    mSoundPool.play(soundIdArray.get(LABATISHIKAI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case LINGZHONGLI1JI:
                try{
                    mSoundPool.play(soundIdArray.get(LINGZHONGLI1JI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case LINGZHONGLI2JI:
                try{
                    mSoundPool.play(soundIdArray.get(LINGZHONGLI2JI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case LINGZHONGLIGUAN:
                try{
                    mSoundPool.play(soundIdArray.get(LINGZHONGLIGUAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case PILAOHUIFU:
                try{
                    mSoundPool.play(soundIdArray.get(PILAOHUIFU), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case QIAOJI:
                try{
                    mSoundPool.play(soundIdArray.get(QIAOJI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case QIDONG:
                try{
                    mSoundPool.play(soundIdArray.get(QIDONG), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case QINANGBUWEIXUANZE:
                try{
                    mSoundPool.play(soundIdArray.get(QINANGBUWEIXUANZE), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case QINANGGUANBI:
                try{
                    mSoundPool.play(soundIdArray.get(QINANGGUANBI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case QINANGKAIGUAN:
                try{
                    mSoundPool.play(soundIdArray.get(QINANGKAIGUAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case QINANGKAIQI:
                try{
                    mSoundPool.play(soundIdArray.get(QINANGKAIQI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case QINANGLIDU1JI:
                try{
                    mSoundPool.play(soundIdArray.get(QINANGLIDU1JI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case QINANGLIDU2JI:
                try{
                    mSoundPool.play(soundIdArray.get(QINANGLIDU2JI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case QINANGLIDU3JI:
                try{
                    mSoundPool.play(soundIdArray.get(QINANGLIDU3JI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case QINANGLIDU4JI:
                try{
                    mSoundPool.play(soundIdArray.get(QINANGLIDU4JI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case QINANGLIDU5JI:
                try{
                    mSoundPool.play(soundIdArray.get(QINANGLIDU5JI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case QINANGLIDUJIANRUO:
                try{
                    mSoundPool.play(soundIdArray.get(QINANGLIDUJIANRUO), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case QINANGLIDUTIAOJIE:
                try{
                    mSoundPool.play(soundIdArray.get(QINANGLIDUTIAOJIE), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case QINANGLIDUZENGJIA:
                try{
                    mSoundPool.play(soundIdArray.get(QINANGLIDUZENGJIA), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case QINANGZIDONGGUAN:
                try{
                    mSoundPool.play(soundIdArray.get(QINANGZIDONGGUAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case QINANGZIDONGKAI:
                try{
                    mSoundPool.play(soundIdArray.get(QINANGZIDONGKAI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            // soundId 67 reaches this case; as in every branch, any exception from get or play,
            // including a null pool before init(), ends in the empty catch and the method returns
            // normally.
            case QINGANSHANGXIAWEIZHITIAOJIEJIANBUWEIZHI:
                try{
                    mSoundPool.play(soundIdArray.get(QINGANSHANGXIAWEIZHITIAOJIEJIANBUWEIZHI), leftVolume, rightVolume, 1, 0, 1f);
                } catch(Exception e){

                }
                break;
            case QINGSONGANMO:
                try{
                    mSoundPool.play(soundIdArray.get(QINGSONGANMO), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case QUANCHENG:
                try{
                    mSoundPool.play(soundIdArray.get(QUANCHENG), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case RELIAO:
                try{
                    mSoundPool.play(soundIdArray.get(RELIAO), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case RELIAOGUAN:
                try{
                    mSoundPool.play(soundIdArray.get(RELIAOGUAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case RELIAOKAI:
                try{
                    mSoundPool.play(soundIdArray.get(RELIAOKAI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case ROUNIE:
                try{
                    mSoundPool.play(soundIdArray.get(ROUNIE), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case ROUQIAOTONGBU:
                try{
                    mSoundPool.play(soundIdArray.get(ROUQIAOTONGBU), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case SHANGBANSHENQIYAGUAN:
                try{
                    mSoundPool.play(soundIdArray.get(SHANGBANSHENQIYAGUAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case SHANGBANSHENQIYAKAI:
                try{
                    mSoundPool.play(soundIdArray.get(SHANGBANSHENQIYAKAI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case SHANGBANSHENZIDONG:
                try{
                    mSoundPool.play(soundIdArray.get(SHANGBANSHENZIDONG), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case SHEZHI:
                try{
                    mSoundPool.play(soundIdArray.get(SHEZHI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case SHOUBIQINANGGUAN:
                try{
                    mSoundPool.play(soundIdArray.get(SHOUBIQINANGGUAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case SHOUBIQINANGKAI:
                try{
                    mSoundPool.play(soundIdArray.get(SHOUBIQINANGKAI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case SHOUCANGZHONG:
                try{
                    mSoundPool.play(soundIdArray.get(SHOUCANGZHONG), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case SHOUDONG:
                try{
                    mSoundPool.play(soundIdArray.get(SHOUDONG), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case SHUZHANANMO:
                try{
                    mSoundPool.play(soundIdArray.get(SHUZHANANMO), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case SUANTONGGAISHAN:
                try{
                    mSoundPool.play(soundIdArray.get(SUANTONGGAISHAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case SUDU1JI:
                try{
                    mSoundPool.play(soundIdArray.get(SUDU1JI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case SUDU2JI:
                try{
                    mSoundPool.play(soundIdArray.get(SUDU2JI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case SUDU3JI:
                try{
                    mSoundPool.play(soundIdArray.get(SUDU3JI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case SUDU4JI:
                try{
                    mSoundPool.play(soundIdArray.get(SUDU4JI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case SUDU5JI:
                try{
                    mSoundPool.play(soundIdArray.get(SUDU5JI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case SUDUJIAKUAI:
                try{
                    mSoundPool.play(soundIdArray.get(SUDUJIAKUAI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case SUDUJIANMAN:
                try{
                    mSoundPool.play(soundIdArray.get(SUDUJIANMAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case SUDUTIAOJIE:
                try{
                    mSoundPool.play(soundIdArray.get(SUDUTIAOJIE), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case TINGZHI:
                try{
                    mSoundPool.play(soundIdArray.get(TINGZHI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case TIXINGJIANCEZHONG:
                try{
                    mSoundPool.play(soundIdArray.get(TIXINGJIANCEZHONG), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case TUIHEJIAOQINANGGUAN:
                try{
                    mSoundPool.play(soundIdArray.get(TUIHEJIAOQINANGGUAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case TUIHEJIAOQINANGKAI:
                try{
                    mSoundPool.play(soundIdArray.get(TUIHEJIAOQINANGKAI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case WUXIAOCAOZUO:
                try{
                    mSoundPool.play(soundIdArray.get(WUXIAOCAOZUO), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case XIABANSHENZIDONG:
                try{
                    mSoundPool.play(soundIdArray.get(XIABANSHENZIDONG), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case XIAOTUIJIASHANGSHENG:
                try{
                    mSoundPool.play(soundIdArray.get(XIAOTUIJIASHANGSHENG), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case XIAOTUIJIAXIAJIANG:
                try{
                    mSoundPool.play(soundIdArray.get(XIAOTUIJIAXIAJIANG), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case XIAOTUIQIANHOUTIAOJIE:
                try{
                    mSoundPool.play(soundIdArray.get(XIAOTUIQIANHOUTIAOJIE), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case XIAOTUISHEN:
                try{
                    mSoundPool.play(soundIdArray.get(XIAOTUISHEN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case XIAOTUISHENGJIANTIAOJIE:
                try{
                    mSoundPool.play(soundIdArray.get(XIAOTUISHENGJIANTIAOJIE), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case XIAOTUISUO:
                try{
                    mSoundPool.play(soundIdArray.get(XIAOTUISUO), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case YAOBAI1JI:
                try{
                    mSoundPool.play(soundIdArray.get(YAOBAI1JI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case YAOBAI2JI:
                try{
                    mSoundPool.play(soundIdArray.get(YAOBAI2JI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case YAOBAI3JI:
                try{
                    mSoundPool.play(soundIdArray.get(YAOBAI3JI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case YAOBAIGUANBI:
                try{
                    mSoundPool.play(soundIdArray.get(YAOBAIGUANBI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case YAOBAIJIAKUAI:
                try{
                    mSoundPool.play(soundIdArray.get(YAOBAIJIAKUAI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case YAOBAIJIANRUO:
                try{
                    mSoundPool.play(soundIdArray.get(YAOBAIJIANRUO), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case YAOBAIKAIQI:
                try{
                    mSoundPool.play(soundIdArray.get(YAOBAIKAIQI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case YIDAOJIXIAN:
                try{
                    mSoundPool.play(soundIdArray.get(YIDAOJIXIAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case YINGWEN:
                try{
                    mSoundPool.play(soundIdArray.get(YINGWEN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case YINLIANGJIA:
                try{
                    mSoundPool.play(soundIdArray.get(YINLIANGJIA), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case YINLIANGJIAN:
                try{
                    mSoundPool.play(soundIdArray.get(YINLIANGJIAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case YINYUE:
                try{
                    mSoundPool.play(soundIdArray.get(YINYUE), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case YINYUETONGBU:
                try{
                    mSoundPool.play(soundIdArray.get(YINYUETONGBU), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case YUYINGUAN:
                try{
                    mSoundPool.play(soundIdArray.get(YUYINGUAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case YUYINKAI:
                try{
                    mSoundPool.play(soundIdArray.get(YUYINKAI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case ZANTING:
                try{
                    mSoundPool.play(soundIdArray.get(ZANTING), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case ZHAI:
                try{
                    mSoundPool.play(soundIdArray.get(ZHAI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case ZHENDONGGONGNENGCAOZUO:
                try{
                    mSoundPool.play(soundIdArray.get(ZHENDONGGONGNENGCAOZUO), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case ZHENDONGGUAN:
                try{
                    mSoundPool.play(soundIdArray.get(ZHENDONGGUAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case ZHENDONGJIANRUO:
                try{
                    mSoundPool.play(soundIdArray.get(ZHENDONGJIANRUO), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case ZHENDONGJIAQIANG:
                try{
                    mSoundPool.play(soundIdArray.get(ZHENDONGJIAQIANG), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case ZHENDONGKAI:
                try{
                    mSoundPool.play(soundIdArray.get(ZHENDONGKAI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case ZHIYA:
                try{
                    mSoundPool.play(soundIdArray.get(ZHIYA), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case ZHONG:
                try{
                    mSoundPool.play(soundIdArray.get(ZHONG), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case ZHONGWEN:
                try{
                    mSoundPool.play(soundIdArray.get(ZHONGWEN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case ZIDONG:
                try{
                    mSoundPool.play(soundIdArray.get(ZIDONG), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            case ZUODIANQINANGGUAN:
                try{
                    mSoundPool.play(soundIdArray.get(ZUODIANQINANGGUAN), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
            // Last case, value 132; values above it, negative values and 0 to 6 match nothing, so
            // the method returns without playing or throwing.
            case ZUODIANQINANGKAI:
                try{
                    mSoundPool.play(soundIdArray.get(ZUODIANQINANGKAI), leftVolume, rightVolume, 1, 0, 1f);
                } catch (Exception e){

                }
                break;
        }
	}

	/**
	 * Plays any key without a switch, so it can also play prompt constants and BUTTON_CLICK; it is
	 * gated only by isBeepEnableFlg, so with sound feedback off, playSound(BUTTON_CLICK) still
	 * clicks.
	 */
	public void playSound(int soundId) {
		if (!isBeepEnableFlg)
			return;
        // There is no try here: a key without an entry makes get return null, and unboxing it for
        // play throws NullPointerException to the caller, so callers must pass keys that
        // soundIdArray holds.
        mSoundPool.play(soundIdArray.get(soundId), leftVolume, rightVolume, 1, 0, 1f);
	}

	/**
	 * Affects only playClick, from its next call on; it stops nothing that is already playing.
	 */
	public void setSoundEnable(boolean isSoundEnableFlg) {
		this.isSoundEnableFlg = isSoundEnableFlg;
	}

	/**
	 * Affects only playSound, from its next call on; playClick and playVoiceHint keep their own
	 * flags.
	 */
	public void setBeepEnable(boolean isBeepEnableFlg) {
		this.isBeepEnableFlg = isBeepEnableFlg;
	}

	/**
	 * Needed before any voice hint can sound, because isVoiceHintEnableFlg starts false; affects
	 * only playVoiceHint.
	 */
	public void setVoiceEnable(boolean isVoiceHintEnableFlg) {
		this.isVoiceHintEnableFlg = isVoiceHintEnableFlg;
	}

	/**
	 * Requires init() to have run, otherwise mSoundPool is null; soundIdArray still holds the IDs
	 * from the released pool, and only a new init() creates a pool to play through.
	 */
	public void release() {
		mSoundPool.release();
	}
}
