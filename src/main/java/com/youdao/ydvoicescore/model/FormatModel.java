package com.youdao.ydvoicescore.model;

/**
 * 高亮format实体类
 * 
 */
public class FormatModel {

	/**
	 * 可用于控制示例句中单词，短语颜色
	 */
	private String color;

	/**
	 * 是否加粗
	 */
	private String bold;

	/**
	 * 是否斜体
	 */
	private String italic;

}
