package net.rendador;

/**
 * One threat that the virus engine found: an installed app (by package) or a file (by path).
 */
public class ThreatItem
{
    private String id;
    private String name;
    private String packageName;
    private String path;
    private int threatAction;
    private int handleState = HandleState.NONE.value();

    public ThreatItem(String id, String name, String packageName, String path, int threatAction)
    {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.path = path;
        this.threatAction = threatAction;
    }

    /**
     * The package for an app, the path for a file.
     */
    public String getKey()
    {
        return packageName != null ? packageName : path;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public String getPath()
    {
        return path;
    }

    public int getThreatAction()
    {
        return threatAction;
    }

    public void setAction(int threatAction)
    {
        this.threatAction = threatAction;
    }

    public int getHandleState()
    {
        return handleState;
    }

    public void setHandleState(int handleState)
    {
        this.handleState = handleState;
    }
}
