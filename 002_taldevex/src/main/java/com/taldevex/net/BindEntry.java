package com.taldevex.net;

/**
 * One queued binding (a set or update call) of a network statement or result
 * set: the server method to call, by id or by name, and its arguments.
 */
public class BindEntry
{
    private short methodId = -1;
    private String method;
    private Object[] args;

    public BindEntry(short methodId, Object[] args)
    {
        this.methodId = methodId;
        this.args = args;
    }

    public BindEntry(String method, Object[] args)
    {
        this.method = method;
        this.args = args;
    }

    public short getMethodId()
    {
        return methodId;
    }

    public String getMethod()
    {
        return method;
    }

    public Object[] getArgs()
    {
        return args;
    }
}
