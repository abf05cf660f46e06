package com.alnedex.afinally.Model

/**
 * Return type of ApiServices.getPartnerDetail, which nothing calls; no field is read.
 */
class PartnerProfileData
