// Stand-in for the host platform's BeforeCreateListDataProviderArgs: holds only what this project calls.
package kd.bos.form.events;

public class BeforeCreateListDataProviderArgs {
}
