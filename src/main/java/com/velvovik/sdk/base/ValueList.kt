package com.velvovik.sdk.base

/**
 * Singly linked list kept newest first. add removes any equal value before pushing the new one at
 * the head, so a value added twice appears once.
 */
open class ValueList<T> {

    private var head: Node<T>? = null

    fun getHead(): Node<T>? {
        return head
    }

    fun add(value: T) {
        remove(value)

        // For example, adding a, b, then a gives the order a, b.
        head = Node(value, head)
    }

    fun clear() {
        head = null
    }

    /**
     * Unlinks only the first node whose value equals the argument; when nothing matches, the list
     * is unchanged.
     */
    fun remove(value: T) {
        var current = head
        var prev: Node<T>? = null

        while (current != null) {
            if (current.getValue() == value) {

                // A match at the head has no predecessor, so head itself moves on.
                if (prev == null) {
                    head = current.getNext()
                } else {
                    prev.setNext(current.getNext())
                }
                return
            }

            prev = current
            current = current.getNext()
        }
    }

    class Node<T>(private val value: T, private var next: Node<T>?) {

        fun getValue(): T {
            return value
        }

        fun getNext(): Node<T>? {
            return next
        }

        fun setNext(next: Node<T>?) {
            this.next = next
        }
    }
}
