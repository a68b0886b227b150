package com.ibm.itim.workflow.model.type;

import java.util.Arrays;

/**
 * A failure of a workflow store: a message key and its parameters.
 */
public class EntityFailure extends Exception
{
    public EntityFailure(String key, Object[] params)
    {
        super(params.length == 0 ? key : key + " " + Arrays.asList(params));
    }

    /** An EntityFailure caused by e. */
    public static EntityFailure wrapException(Exception e)
    {
        EntityFailure failure = new EntityFailure(String.valueOf(e.getMessage()), new Object[0]);
        failure.initCause(e);
        return failure;
    }
}
