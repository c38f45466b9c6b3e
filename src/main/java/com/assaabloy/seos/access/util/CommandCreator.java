package com.assaabloy.seos.access.util;

import com.assaabloy.seos.access.commands.Command;

/**
 * Creates a command from the result of a previous one.
 *
 * @param <R> the result type of the created command.
 * @param <I> the input type, e.g. the previous response.
 */
public interface CommandCreator<R, I> {

    Command<R> create(I input);
}
