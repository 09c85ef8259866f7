package com.common.korenpine.fragment.practice;

/**
 * 公共练习（含挑战）结果详情的单题页（PracticePublicResultActivity）。题目来自本地保存的
 * PracticeQuestion2，显示与我的练习结果单题页相同。
 */
public class PracticePublicResultDetailFragment extends PracticeResultDetailFragment2 {
}
