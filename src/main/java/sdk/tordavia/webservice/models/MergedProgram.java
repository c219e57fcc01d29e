/*
 * Pairs program metadata with program contexts without merging them. Both getters hand back the
 * raw response data, or null until the base reports it is initialized.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

import sdk.tordavia.webservice.message.RetrieveProgramContext;
import sdk.tordavia.webservice.message.RetrieveProgramMetadata;

public class MergedProgram extends MergedBase<RetrieveProgramMetadata.Response, RetrieveProgramContext.Response>
{
    public MergedProgram(RetrieveProgramMetadata.Response metadata, RetrieveProgramContext.Response context)
    {
        super(metadata, context);
    }

    @Override
    protected void mergeResponses() { }

    public List<ProgramContext> getProgramContext()
    {
        return isInitialized() ? contextResponse.ProgramContexts : null;
    }

    public Program getProgramMetadata()
    {
        return isInitialized() ? metadataResponse.Program : null;
    }
}
