package com.ibm.itim.workflow.model.type;

/**
 * An entity could not be created because it already exists.
 */
public class EntityAlreadyExists extends EntityFailure
{
    public EntityAlreadyExists(String key, Object[] params)
    {
        super(key, params);
    }
}
