/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj;

import com.rsa.certj.cert.Certificate;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.provider.revocation.ocsp.OCSP;
import com.rsa.certj.spi.path.CertPathCtx;
import com.rsa.certj.spi.revocation.CertRevocationInfo;
import com.rsa.jsafe.JSAFE_Session;

import java.util.ArrayList;
import java.util.List;

/** The toolkit object: holds the registered providers and binds their services. */
public class CertJ {
    private final List<Provider> providers = new ArrayList<>();

    public CertJ() {
    }

    public CertJ(Provider[] providers) throws InvalidParameterException, ProviderManagementException {
        if (providers == null)
            throw new InvalidParameterException("No providers given");
        for (Provider provider : providers)
            registerService(provider);
    }

    public void registerService(Provider provider) throws ProviderManagementException {
        if (provider == null)
            throw new ProviderManagementException("Null provider");
        providers.add(provider);
    }

    /** The database service (type 1) of the provider with that name. */
    public Object bindService(int type, String providerName) throws CertJException {
        for (Provider provider : providers)
            if (provider.getName().equals(providerName) && provider.database() != null)
                return provider.database();
        throw new ProviderManagementException("No database provider named " + providerName);
    }

    /** The database service (type 1) of the first database provider. */
    public Object bindServices(int type) throws CertJException {
        for (Provider provider : providers)
            if (provider.database() != null)
                return provider.database();
        throw new ProviderManagementException("No database provider registered");
    }

    /** Token keys carry their own PKCS#11 session, so nothing is kept here. */
    public void setPKCS11Sessions(JSAFE_Session[] sessions) {
    }

    /** Keys choose their own JCA provider, so the device name is not needed. */
    public void setDevice(String device) {
    }

    /** Asks the registered OCSP provider. */
    public CertRevocationInfo checkCertRevocation(CertPathCtx pathCtx, Certificate cert) throws CertJException {
        for (Provider provider : providers)
            if (provider instanceof OCSP)
                return ((OCSP) provider).checkCertRevocation(pathCtx, (X509Certificate) cert);
        throw new CertJException("No revocation provider registered");
    }
}
