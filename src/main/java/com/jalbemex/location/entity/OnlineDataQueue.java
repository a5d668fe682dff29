/*
 * Wraps a LinkedList as a first-in first-out queue of untyped items: enQueue adds at the tail,
 * deQueue takes from the head, and copyQueue replaces the contents with another list's elements.
 */
package com.jalbemex.location.entity;

import java.util.LinkedList;

/**
 * 在线定位数据队列
 *
 */
public class OnlineDataQueue {
	
	/** 队列对象 */
	private LinkedList items;
	/** 默认构造 */
	public OnlineDataQueue() {
		items = new LinkedList();
	}
	
	/**
	 * 清空队列
	 */
	public void clear() {
		items.clear();
	}
	
	/**
	 * 复制一个队列
	 * @param linkedList
	 */
	public void copyQueue(LinkedList linkedList) {
		if (!this.isQueueEmpty()) { //非空时先清空
			clear();
		}
		// Elements are appended in the source list's order; the source list itself is not kept.
		items.addAll(linkedList);
	}
	
	/**
	 * 出队列
	 * @return
	 */
	public Object deQueue() {
		if (!items.isEmpty()) {
			return items.removeFirst();
		} else {
			// On an empty queue this returns a fixed message string instead of throwing.
			return "队列为空";
		}
	}
	
	/**
	 * 入队列
	 * @param object
	 */
	public void enQueue(Object object) {
		items.addLast(object);
	}
	
	/**
	 * Returns the live backing list, so changes made through it alter this queue.
	 */
	public LinkedList getQueue() {
		return items;
	}
	
	/**
	 * 获取队尾
	 * @return
	 */
	public Object getQueueLast() {
		// Throws NoSuchElementException when the queue is empty, unlike deQueue.
		return items.getLast();
	}
	
	/**
	 * 获取队列的长度
	 * @return
	 */
	public int getQueueLength() {
		return items.size();
	}
	
	/**
	 * 获取队头
	 * @return
	 */
	public Object getQueuePeek() {
		// Throws NoSuchElementException on an empty queue.
		return items.getFirst();
	}
	
	/**
	 * 判断队列是否为空
	 * @return
	 */
	public boolean isQueueEmpty() {
		return items.isEmpty();
	}

}
