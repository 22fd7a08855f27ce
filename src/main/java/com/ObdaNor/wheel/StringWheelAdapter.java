package com.ObdaNor.wheel;

/**
 * The strings a WheelView shows; the wheel keeps the index of the item at its centre here.
 */
public class StringWheelAdapter
{
	final String[] items;
	/**
	 * WheelView reads and writes this directly. getCurValue throws when items is empty.
	 */
	int current = 0;

	public StringWheelAdapter(String[] items)
	{
		this.items = items;
	}

	/** The item at the wheel's centre. */
	public String getCurValue()
	{
		return items[current];
	}
}
