/*
 * Before a factory is built, makes sure module setup has run, then throws ApprovalException
 * whenever KeyUtil.isApproved() returns true.
 */
package app.core;

abstract class FactoryBase
{
    FactoryBase()
    {
        ModuleLoader.ensureInitialized();
        if(KeyUtil.isApproved())
        {
            throw new ApprovalException("Attempt to create unapproved factory " +
                                          "in approved only mode");
        }
    }
}
