package com.ibm.itim.workflow.model.type;

/**
 * The entity asked for does not exist.
 */
public class MissingEntity extends EntityFailure
{
    public MissingEntity(String key, Object[] params)
    {
        super(key, params);
    }
}
