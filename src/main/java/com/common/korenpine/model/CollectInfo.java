/*
 * Read-only holder with no setters, generic over the type of the collected item.
 */
package com.common.korenpine.model;

/**
 * 收藏记录：收藏id、收藏来源（1 为用户自己收藏）和被收藏的对象（如课程）
 */
public class CollectInfo<T> {

	private int id;// 收藏id，取消收藏时使用
	private int collectSource;// 收藏来源
	private T collect;// 被收藏的对象

	public int getId() {
		return id;
	}

	public int getCollectSource() {
		return collectSource;
	}

	public T getCollect() {
		return collect;
	}
}
