package com.lordara.cpv.builder;

/**
 *  Parameters for building a certification path.
 *
 * @see         com.lordara.cpv.builder.impl.DefaultCertPathBuilderParameters
 */
public interface  CertPathBuilderParameters
{
}
