/*
 * Supplies fixed, in-memory sample question lists for practice, multiple-choice, true/false and
 * error-review screens. Each getter builds fresh PracticeQuestion objects through their setters,
 * filling type, stem, options, answer and analysis, then returns them in a new ArrayList. The
 * getters share no state and can be called in any order. The only shared field is the cached
 * instance handed out by newInstance.
 */
package com.common.korenpine.util;

import com.common.korenpine.model.Homework;
import com.common.korenpine.model.PracticeQuestion;

import java.util.ArrayList;

public class CreateQuestionUtil {

    /**
     * Stays null until the first newInstance call and is then reused for the life of the class.
     */
    private static CreateQuestionUtil util;
    /**
     * Lazily creates the instance on the first call and returns that same object on every call
     * after. The class still has the implicit public constructor, so callers can also create
     * separate instances directly.
     */
    public static CreateQuestionUtil newInstance(){
        if (util==null){
            util = new CreateQuestionUtil();
        }
        return util;
    }

    /**
     * Returns null rather than a list, so a caller must check the result before iterating.
     */
    public ArrayList<Homework> getHomeWork() {
        return null;
    }

    /**
     * Builds four single-choice questions on each call. A new list and new objects are made each
     * time, so a caller can change the result without affecting later calls. The answer is a
     * single option letter that matches one of the setOptA to setOptD fields.
     */
    public ArrayList<PracticeQuestion> getPracticeSingle(){
        ArrayList<PracticeQuestion> datas = new ArrayList<>();
        PracticeQuestion question = new PracticeQuestion();
        question.setQuesType("single");
        question.setContent("\"1*3\"复用,射频跳频,50%负荷能带来以下增益");
        question.setOptA("频率分集增益和干扰分集增益");
        question.setOptB("只有频率分集增益");
        question.setOptC("只有干扰分集增益");
        question.setOptD("既没有频率分集增益,也没有干扰分集增益");
        question.setAnswer("A");
        question.setAnalysis("无");
        datas.add(question);

        PracticeQuestion question1 = new PracticeQuestion();
        question1.setQuesType("single");
        question1.setContent("(       )由频域上连续12个子载波，时域上连续7个OFDM符号构成");
        question1.setOptA("RB");
        question1.setOptB("PRB");
        question1.setOptC(" RAB");
        question1.setOptD("RE");
        question1.setAnswer("B");
        question1.setAnalysis("无");
        datas.add(question1);

        PracticeQuestion question2 = new PracticeQuestion();
        question2.setQuesType("single");
        question2.setContent("（    ）中保存着MAC地址和端口的对应关系。");
        question2.setOptA("MAC 地址表");
        question2.setOptB("路由地址表");
        question2.setOptC("在线用户表");
        question2.setOptD("访问控制列表");
        question2.setAnswer("A");
        question2.setAnalysis("无");
        datas.add(question2);

        PracticeQuestion question3 = new PracticeQuestion();
        question3.setQuesType("single");
        question3.setContent("（  ）用来描述天线的增益");
        question3.setOptA("dB");
        question3.setOptB("dBi");
        question3.setOptC("dBw");
        question3.setOptD("dBm");
        question3.setAnswer("B");
        question3.setAnalysis("无");
        datas.add(question3);
        return datas;
    }

    /**
     * Builds four multiple-choice questions. The answer joins the correct option letters in order,
     * so "ABD" means options A, B and D are all correct. A reader must compare it letter by letter
     * and cannot treat it as one option.
     */
    public ArrayList<PracticeQuestion> getPracticeMultiple(){
        ArrayList<PracticeQuestion> datas = new ArrayList<>();
        PracticeQuestion question = new PracticeQuestion();
        question.setQuesType("multiple");
        question.setContent(" RLC层有三种传输模式（）");
        question.setOptA("透明模式TM ");
        question.setOptB("非透明模式NTM ");
        question.setOptC("非确认模式AM ");
        question.setOptD("确认模式UM ");
        question.setAnswer("ABD");
        question.setAnalysis("无");
        datas.add(question);

        PracticeQuestion question1 = new PracticeQuestion();
        question1.setQuesType("multiple");
        question1.setContent(" TD-LTE系统中，关于邻区漏配现象判断，下列叙述不正确的是（）");
        question1.setOptA("测量控制中有邻区PCI信息，测量报告中无邻区PCI信息，UE会尝试切换到其他小区。");
        question1.setOptB("测量控制中有邻区PCI信息，测量报告中有邻区PCI信息，UE不会尝试切换到其他小区。");
        question1.setOptC("测量控制无邻区PCI信息，测量报告中有邻区PCI信息，UE会尝试切换到其他小区。");
        question1.setOptD("测量控制有邻区PCI信息，测量报告中有邻区PCI信息，UE不会尝试切换到其他小区。");
        question1.setAnswer("ABD");
        question1.setAnalysis("无");
        datas.add(question1);

        PracticeQuestion question2 = new PracticeQuestion();
        question2.setQuesType("multiple");
        question2.setContent(" TDL基站站址设计一般应满足下列要求（）");
        question2.setOptA("在不影响网络结构的情况下，尽量选择现有的站 址，以利用其机 房电源铁塔等设施");
        question2.setOptB("将天线的主瓣方向指向高话务密度区，可以加强该地区的信号强度，从而提高通话质量");
        question2.setOptC("郊区的海拔很高的山峰一般考虑作为站址");
        question2.setOptD("针对公路及山区覆盖的选址时，要充分利用地形特点，如公路拐弯处等开阔的地方");
        question2.setAnswer("ABD");
        question2.setAnalysis("无");
        datas.add(question2);

        PracticeQuestion question3 = new PracticeQuestion();
        question3.setQuesType("multiple");
        question3.setContent("\"BSC整体性能测量\"话统任务中，由于原因导致入BSC切换失败，会统计为原因值是\"其他\"的\"入BSC切换失败次数\"");
        question3.setOptA("非法消息内容；");
        question3.setOptB("消息解码失败；");
        question3.setOptC("无可用信道；");
        question3.setOptD("发送消息失败；");
        // This is the only question here that fills a fifth option, and its answer "BDE" refers to
        // that option. Any code that shows options must therefore handle E when it is set, not
        // just A to D.
        question3.setOptE("目标小区非法.");
        question3.setAnswer("BDE");
        question3.setAnalysis("无");
        datas.add(question3);

        return datas;
    }

    /**
     * True/false questions set no options. Their answer is a verdict word rather than an option
     * letter, so they need separate answer handling from the choice types.
     */
    public ArrayList<PracticeQuestion> getPracticeJudge(){
        ArrayList<PracticeQuestion> datas = new ArrayList<>();
        PracticeQuestion question = new PracticeQuestion();
        question.setQuesType("judge");
        question.setContent(" 在一个正常的没有故障的室内分布系统中，距离信源较近的天线发射功率一定大于距离信源较远的天线发射功率。");
        question.setAnswer("错");
        question.setAnalysis("无");
        datas.add(question);

        PracticeQuestion question1 = new PracticeQuestion();
        question1.setQuesType("judge");
        question1.setContent("\"SDCCH性能测量\"话统中的SDCCH配置数目实时地反映了BSC系统某小区当前配置的SDCCH信道数目,不包括由TCH动态调整得到的SDCCH信道,是统计周期内各采样点获得的SDCCH配置数目的平均值（×）");
        question1.setAnswer("错");
        question1.setAnalysis("无");
        datas.add(question1);

        return datas;
    }

    /**
     * Builds three questions, one each of the single, multiple and judge types. Each question adds
     * the examinee's answer, a classify number, a manufacturer and a difficulty on top of the
     * practice fields. In every item the examinee answer differs from the correct answer. For
     * example, the first question has "B" recorded against the correct "C".
     */
    public ArrayList<PracticeQuestion> getErrorList() {
        ArrayList<PracticeQuestion> datas = new ArrayList<>();
        PracticeQuestion question = new PracticeQuestion();
        question.setQuesType("single");
        question.setContent("(LTE)2012年，俄罗斯一名黑客利用苹果漏洞，绕过应用商店 “收费墙”，获取免费虚拟商品或服务。请问这种行为，属于业务保障能力平台防范的哪种风险？");
        question.setOptA("用户不知情定制风险");
        question.setOptB("应用篡改风险");
        question.setOptC("绕开计费平台，非法获取虚拟商品或服务风险");
        question.setOptD("隐私（如手机号码）泄露风险");
        question.setAnswer("C");
        question.setExamineeAnswer("B");
        question.setAnalysis("无");
        question.setClassify(4);
        question.setManufacturers("爱立信");
        // The difficulty values used across this list are "low", "middle" and "upper", one per
        // question.
        question.setDifficulty("low");
        datas.add(question);

        PracticeQuestion question1 = new PracticeQuestion();
        question1.setQuesType("multiple");
        question1.setContent("下列四组频率中，可能产生三阶互调干扰的是");
        question1.setOptA("450.500MHz；450.700MHz；450.000MHz；450.024MHz");
        question1.setOptB("450.075MHz；450.575MHz；450.025MHz；450.525MHz");
        question1.setOptC("450.400MHz；450.200MHz；450.600MHz；450.900MHz");
        question1.setOptD("450.125MHz；450.425MHz；450.300MHz；450.600MHz");
        question1.setAnswer("BCD");
        question1.setExamineeAnswer("ABC");
        question1.setAnalysis("无");
        question1.setClassify(0);
        question1.setManufacturers("中兴");
        question1.setDifficulty("middle");
        datas.add(question1);

        PracticeQuestion question2 = new PracticeQuestion();
        question2.setQuesType("judge");
        question2.setContent("新建WLAN站点具备开通条件时,在没有申请新开站的优惠小区数据时也能正常配置激活数据,不影响正常使用");
        question2.setAnswer("错");
        // The examinee answer on the judge question uses the same verdict-word form as its answer,
        // so the two can be compared directly as strings.
        question2.setExamineeAnswer("对");
        question2.setAnalysis("无");
        question2.setClassify(5);
        question2.setManufacturers("华为");
        question2.setDifficulty("upper");
        datas.add(question2);

        return datas;
    }
}
