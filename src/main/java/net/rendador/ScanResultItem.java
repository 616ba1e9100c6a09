package net.rendador;

/**
 * One card of the scan result list: its type (a Constant.ResultType name) and what it shows.
 */
public class ScanResultItem
{
    private String type;
    private Object data;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public Object getData()
    {
        return data;
    }

    public void setData(Object data)
    {
        this.data = data;
    }
}
