/*
 * Single-method callback that hands a string and an int to its implementer.
 */
package com.obnetia.framework.listener;

/**
 * CLASS_NAME:DcOnItemClickListener
 * <Br>
 */
public interface DcOnItemClickListener {
    void onClick(String log, int resource);
}
